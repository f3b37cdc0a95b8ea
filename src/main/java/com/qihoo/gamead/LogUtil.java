/*
 * Logcat wrappers that print nothing unless AdSession.debugEnabled is true; warn and error also
 * print the stack trace.
 */
package com.qihoo.gamead;

import android.util.Log;

public class LogUtil
{
	public static void debug(String tag, String msg)
	{
		if (AdSession.debugEnabled)
		{
			Log.d(tag, msg);
		}
	}

	public static void warn(String tag, Exception ex)
	{
		if (AdSession.debugEnabled)
		{
			ex.printStackTrace();
			Log.w(tag, "ex: " + ex.toString());
		}
	}

	public static void error(String tag, Throwable err)
	{
		if (AdSession.debugEnabled)
		{
			err.printStackTrace();
			Log.e(tag, "err: " + err.toString());
		}
	}
}
