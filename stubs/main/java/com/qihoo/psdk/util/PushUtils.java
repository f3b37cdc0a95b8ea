package com.qihoo.psdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the Qihoo push SDK's utilities (an outside push service, whose server is not
 * rebuilt). It keeps the application context of the first call that passes one, reads manifest
 * meta-data, derives the device's register id from the app id and package, and logs the events it
 * would report to the push server.
 */
public class PushUtils {
	private static Context appContext;

	private static void keep(Context context) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getMetaDataValue(Context context, String key) {
		keep(context);
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null || info.metaData.get(key) == null ? "" : String.valueOf(info.metaData.get(key));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getRegisterId(Context context, String appId, String packageName) {
		keep(context);
		return Integer.toHexString((appId + "/" + packageName).hashCode());
	}

	public static void reportEvent(Context context, String event, String params) {
		keep(context);
		Log.d("PushUtils", "report " + event + " " + params);
	}
}
