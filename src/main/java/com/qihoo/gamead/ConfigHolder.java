/*
 * Keeps the app id and key in static fields and raises a changed flag whenever a setter stores a
 * different value. clearChanged resets the flag, so a reader can tell whether either value moved
 * since it last cleared it.
 */
package com.qihoo.gamead;

public class ConfigHolder {
	private static String appId = "";
	private static String appKey = "";
	private static boolean changed = false;

	public static void setAppId(String id) {
		if (!appId.equals(id)) {
			appId = id;
			changed = true;
		}
	}

	public static void setAppKey(String key) {
		if (!appKey.equals(key)) {
			appKey = key;
			changed = true;
		}
	}

	public static void clearChanged() {
		changed = false;
	}

	public static boolean isChanged() {
		return changed;
	}

	public static String getAppId() {
		return appId;
	}
	
	public static String getAppKey() {
		return appKey;
	}
}
