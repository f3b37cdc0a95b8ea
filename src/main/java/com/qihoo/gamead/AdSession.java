/*
 * Holds the SDK-wide settings and the application context, and uploads the stored log file. init
 * stores the context once and starts LogSendThread, which then calls uploadLogs over and over.
 * Local log data is deleted only after the server replies with a JSON res of ok.
 */
package com.qihoo.gamead;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

public class AdSession
{
	static String tag = "QSession";

	/**
	 * 是否显示Debug信息
	 */
	public static boolean debugEnabled = false;
	public static int sdkMode = 2;
	public static int themeColorDark = 0xFF262626;
	public static int themeColorMid = 0xFF459E4A;
	public static int themeColorLight = 0xFF459E4A;
	public static int themeColorAccent = 0xFF39823D;

	/**
	 * App的上下文
	 */
	public static Context appContext = null;

	/**
	 * 初始化SDK资源，建立SDK全局参数.
	 */
	public static void init(Context context)
	{
		try
		{
			// Only the first call takes effect. Later calls see the stored context and do nothing,
			// so the sender thread is started only once.
			if (appContext == null)
			{
				appContext = context;
				
				if (debugEnabled)
				{
					Toast.makeText(context, "您使用的是Debug版的Acme广告SDK v1.3.0.140815", Toast.LENGTH_LONG).show();
				}

				AppUtils.prepareLogs(context);

				// The thread loops while appContext is non-null, so the context must be set before
				// the thread starts.
				new LogSendThread().start();
			}
		}
		catch (Exception e)
		{
			LogUtil.warn(tag, e);
		}
		catch (Error e)
		{
			LogUtil.error(tag, e);
		}
	}
	
	/**
	 * 上传Log(上传成功后删除本地Log数据)
	 * @return 上传成功时为true
	 */
	static boolean uploadLogs(Context context)
	{
		boolean bSuccess = false;
		try
		{
			if (AppUtils.hasLogFile(context))
			{
				String logData = AppUtils.readFile(AppUtils.getLogFilePath(context));
				if (!TextUtils.isEmpty(logData))
				{
					LogUtil.debug(tag, "logData: " + AppUtils.describe(logData));

					String defLogUrl = "http://stats.example/sendstat";
					// A logUrl saved in preferences overrides the built-in default endpoint.
					String logUrl = PrefsHelper.getString(context, "logUrl", defLogUrl);

					String response = AppUtils.describe(HttpSender.post(context, logUrl, logData));
					LogUtil.debug(tag, "logUrl: " + logUrl + ", response: " + response);

					if (!TextUtils.isEmpty(response))
					{
						// Only a body ending in a closing brace is parsed as JSON. Anything else
						// leaves the result false and keeps the log for the next attempt.
						if (response.endsWith("}"))
						{
							JSONObject json = new JSONObject(response);
							if (!json.isNull("res") && json.getString("res").toLowerCase().equals("ok"))
							{
								bSuccess = true;
								
								// remove log file
								new File(AppUtils.getLogFilePath(context)).delete();
								
								// clear log file cache pk
								AppUtils.clearLogs(context);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.warn(tag, e);
		}
		catch (Error e)
		{
			LogUtil.error(tag, e);
		}

		return bSuccess;
	}
}
