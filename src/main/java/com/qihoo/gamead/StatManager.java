package com.qihoo.gamead;

import android.content.Context;

public class StatManager {
	/** Where the push statistics' event history is kept. */
	static String logTag = "QHPushStatStore";

	/**
	 * Hands on the events that were queued before the push SDK had a context.
	 */
	public static void init(Context context) {
		// The application context, not the caller's, is handed on, so no Activity is passed along
		// to the dispatcher.
		EventDispatcher.dispatch(logTag, context.getApplicationContext(), "QEvent");
	}
}
