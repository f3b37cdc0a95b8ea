/*
 * Public statistics API: init hands off to StatManager, and trackEvent wraps an id and parameters
 * in a timestamped EventBean and queues it. reportAppStart throttles app-start reports.
 */
package com.qihoo.gamead;

import android.content.Context;

import java.util.Date;
import java.util.Map;

public class StatAgent {
	static String logTag = "QHPushStat";

	public static void init(Context context) {
		StatManager.init(context);
	}

	public static void trackEvent(String eventId, Map params) {
	   	EventBean item = new EventBean(eventId, params);
	   	EventQueue.enqueue(item);
	}

	private static long lastStartTime = 0;

	// Reports app start at most once every 30 seconds
	public static void reportAppStart(Context context) {
		long t = new Date().getTime();
		// Because lastStartTime starts at 0, the first call always passes. A call 20 seconds after
		// the last report is ignored, while one 31 seconds later starts a new reporter thread.
		if (t - lastStartTime > 30 * 1000) {
			lastStartTime = t;
			new AppStartReporter(context).start();
		}
	}
}
