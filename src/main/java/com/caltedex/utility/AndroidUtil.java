package com.caltedex.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidUtil {
	/**
	 * The string resource of that name, or "" when the app has none.
	 */
	public static String getStringResource(Context context, String name) {
		// getIdentifier returns 0 when the app has no string of that name, so 0 maps to the empty
		// result.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	/**
	 * The distribution channel, the manifest's UMENG_CHANNEL meta-data; "" when it is missing.
	 */
	public static String getChannelName(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// An app with no meta-data at all has a null bundle; treat that like a missing key.
			String channel = metaData == null ? null : metaData.getString("UMENG_CHANNEL");
			return channel == null ? "" : channel;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
