/*
 * Keeps events in a static Vector created on first use. After each accepted event it asks
 * EventDispatcher to process the queue with the app context.
 */
package com.qihoo.gamead;

import android.text.TextUtils;

import com.qihoo.psdk.util.PushUtils;

import java.util.Vector;

public class EventQueue {
	private static String logTag = "QEvent";

	public static Vector queue = null;

	public static void enqueue(EventBean item) {
		// Events with an empty id are dropped before they are queued or dispatched.
		if (TextUtils.isEmpty(item.eventId)) {
			return;
		}

		if (queue == null) {
			queue = new Vector();
		}
		queue.add(item);

		EventDispatcher.dispatch(StatManager.logTag, PushUtils.getAppContext(), logTag);
	}

	public static void clear() {
		if (queue != null) {
			queue.clear();
			// Nulling the vector means the next enqueue creates a new one.
			queue = null;
		}
	}
}
