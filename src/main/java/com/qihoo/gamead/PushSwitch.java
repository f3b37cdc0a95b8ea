package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;

import com.qihoo.psdk.local.QLocalService;

public class PushSwitch {
	/**
	 * Keeps the switch, which the local push service reads; turning push off stops that service
	 * and turning it on starts it again.
	 */
	public static void setPushEnabled(Context context, boolean enabled) {
		// The switch is committed before the service is started or stopped, so the service reads
		// the new value.
		context.getSharedPreferences("u360_push", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).commit();
		LogUtil.debug("PushSwitch", "push enabled: " + enabled);
		Intent service = new Intent(context, QLocalService.class);
		if (enabled) {
			context.startService(service);
		} else {
			context.stopService(service);
		}
	}

	/** The time stamp of an event, in milliseconds. */
	public static long getTimestamp() {
		// Wall-clock time, so it moves if the device clock is changed.
		return System.currentTimeMillis();
	}
}
