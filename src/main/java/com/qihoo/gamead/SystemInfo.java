package com.qihoo.gamead;

/** What a page learns of the device. */
public class SystemInfo {
	/**
	 * Starts as an empty string rather than null.
	 */
	public String deviceId = "";
}
