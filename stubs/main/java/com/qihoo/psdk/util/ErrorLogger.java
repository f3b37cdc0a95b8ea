package com.qihoo.psdk.util;

import android.util.Log;

/** Stand-in for the Qihoo push SDK's error log: it writes the failure to the Android log. */
public class ErrorLogger {
	public static void logException(String tag, Throwable t) {
		Log.w(tag, "ex: " + t, t);
	}
}
