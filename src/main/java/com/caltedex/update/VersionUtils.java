package com.caltedex.update;

import android.content.Context;

public class VersionUtils {
	/**
	 * The installed app's versionCode, or -1 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}
}
