package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.Map;

public class AdStats {

	public static Context context = null;

	public static void init(Context ctx) {
		context = ctx;
		AdSession.init(ctx);
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void sendEvent(Context ctx, String eventName, Map params) {

		// This never sets the static context, so later calls reach AdSession.init again, which
		// ignores repeats.
		if (context == null) {
			AdSession.init(ctx);
		}

		Intent intent = new EventTask(eventName, params).toIntent(ctx);
		// 360ad_app_load goes out at most once per 30 minutes (1,800,000 ms) in a process; a
		// dropped event still had its intent built.
		if ("360ad_app_load".equals(eventName)) {
			// 每隔30分钟上报事件
			long currentTime = new Date().getTime();
			long elapsedTime = currentTime - lastReportTime;
			if (elapsedTime > (1000 * 60 * 30)) {
				lastReportTime = currentTime;
				ctx.startService(intent);
			}
		} else {
			ctx.startService(intent);
		}
	}

	public static void sendStat(Context ctx, String eventName, Map params) {

		if (context == null) {
			AdSession.init(ctx);
		}

		EventTask task = new EventTask();
		task.eventName = eventName;
		task.time = AppUtils.getCurrentTime();
		task.params = params;
		DownApkManager.handleEvent(task);
	}

	/**
	 * 0 lets the first load event through.
	 */
	private static long lastReportTime = 0;
}
