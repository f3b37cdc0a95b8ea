package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;

import com.qihoo.psdk.local.QLocalService;

public class PushSwitch {
	/**
	 * Keeps the switch; turning push off stops the local push service.
	 */
	public static void setPushEnabled(Context context, boolean enabled) {
		context.getSharedPreferences("u360_push", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).commit();
		LogUtil.debug("PushSwitch", "push enabled: " + enabled);
		if (!enabled) {
			context.stopService(new Intent(context, QLocalService.class));
		}
	}

	/** The time stamp of an event, in milliseconds. */
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}
}
