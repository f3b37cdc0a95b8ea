/*
 * Holds one app's package name, latest and current version code and name, size and credit, all as
 * strings that start empty rather than null, and writes each one to the debug log under a
 * caller-given tag.
 */
package com.qihoo.gamead;

import android.text.TextUtils;

public class AppInfoBean {
	private static String logTag = "EventBean";

	public String packageName = "";
	public String latestVersionCode = "";
	public String latestVersionName = "";
	public String currentVersionCode = "";
	public String currentVersionName = "";
	public String appSize = "";
	public String credit = "";
	
	/**
	 * An empty or null tag falls back to the class log tag, so every line still goes out under
	 * some tag.
	 */
	public void dump(String tag) {
		if (TextUtils.isEmpty(tag))
			tag = logTag;
		
		LogUtil.debug(tag, "packName: " + packageName);
		LogUtil.debug(tag, "lvc: " + latestVersionCode);
		LogUtil.debug(tag, "lvn: " + latestVersionName);
		LogUtil.debug(tag, "cvc: " + currentVersionCode);
		LogUtil.debug(tag, "cvn: " + currentVersionName);
		LogUtil.debug(tag, "appSize: " + appSize);
		LogUtil.debug(tag, "credit: " + credit);
	}
}
