package com.caltedex.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
	/**
	 * One line about the running app (package, version, channel), followed by extra.
	 */
	public static String getAppInfo(Activity activity, String extra) {
		String info = "package: " + activity.getPackageName();
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			info += ", versionName: " + pi.versionName + ", versionCode: " + pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			info += ", version unknown";
		}
		// extra is appended as is, with no separator, so the caller supplies its own leading text.
		return info + ", channel: " + AndroidUtil.getChannelName(activity) + extra;
	}

	public static boolean hasInstallWXApp(Activity activity) {
		// True only when com.tencent.mm is installed; a missing package throws
		// NameNotFoundException.
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
