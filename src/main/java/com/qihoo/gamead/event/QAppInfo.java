/*
 * Holds one installed app's name, package, version code, version name and size as strings, each
 * empty by default, and writes them to the debug log as a block.
 */
package com.qihoo.gamead.event;

import android.text.TextUtils;

import com.qihoo.gamead.LogUtil;

public class QAppInfo {
	
	private static String defaultTag = "QAppInfo";

	public String appName = "";
	
	public String packageName = "";
	
	public String versionCode = "";
	
	public String versionName = "";
	
	public String appSize = "";
	
	public void logInfo(String tag) {
		// A null or empty tag falls back to the class default, so every log line still carries a
		// tag.
		if(TextUtils.isEmpty(tag)) {
			tag = defaultTag;
		}
		
		LogUtil.debug(tag, "*******************");
		LogUtil.debug(tag, "appName: " + appName);
		LogUtil.debug(tag, "packName: " + packageName);
		LogUtil.debug(tag, "versionCode: " + versionCode);
		LogUtil.debug(tag, "versionName: " + versionName);
		LogUtil.debug(tag, "appSize: " + appSize);
	}

}
