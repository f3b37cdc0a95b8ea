package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (an outside analytics service): it keeps and logs what it is
 * told.
 */
public class MobclickAgent {
	static final String TAG = "MobclickAgent";
	public static final List<String> events = new ArrayList<String>();

	private static void keep(String what) {
		events.add(what);
		Log.d(TAG, what);
	}

	public static void openActivityDurationTrack(boolean track) {
		keep("openActivityDurationTrack " + track);
	}

	public static void onEvent(Context context, String eventId) {
		keep("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		keep("onEvent " + eventId + " " + params);
	}

	public static void onEventBegin(Context context, String eventId) {
		keep("onEventBegin " + eventId);
	}

	public static void onResume(Context context) {
		keep("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		keep("onPause " + context.getClass().getSimpleName());
	}
}
