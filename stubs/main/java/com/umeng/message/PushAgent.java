package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK (an outside push service): it keeps and logs what it is told.
 */
public class PushAgent {
	private static PushAgent instance;
	public boolean enabled;
	public boolean started;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
		Log.d("PushAgent", "enable");
	}

	public void onAppStart() {
		started = true;
		Log.d("PushAgent", "onAppStart");
	}
}
