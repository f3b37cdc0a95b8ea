package com.qihoo.gamead;

import android.content.Context;

import com.qihoo.psdk.util.ErrorLogger;
import com.qihoo.psdk.util.PushUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class EventDispatcher {
	/**
	 * Adds the queued events to the history kept under storeKey, in EventHistory's shape
	 * {"event": {key: [...]}}, reports it to the push SDK and empties the queue. Without a context
	 * the events stay queued.
	 */
	public static synchronized void dispatch(String storeKey, Context context, String key) {
		// A null queue leaves the stored history unchanged.
		if (context == null || EventQueue.queue == null) {
			return;
		}
		try {
			EventHistory history = new EventHistory();
			history.load(PrefsHelper.getString(context, storeKey, ""));
			Vector list = (Vector) history.events.get(key);
			if (list == null) {
				list = new Vector();
				history.events.put(key, list);
			}
			// Events are added to those already stored for this key, so the history grows with
			// each dispatch and duplicates are not removed.
			list.addAll(EventQueue.queue);

			JSONObject events = new JSONObject();
			for (Iterator i = history.events.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				JSONArray array = new JSONArray();
				for (Object bean : (Vector) entry.getValue()) {
					array.put(((EventBean) bean).toJson());
				}
				events.put((String) entry.getKey(), array);
			}
			String data = new JSONObject().put("event", events).toString();
			// The history is saved before the report. If reportEvent throws, the queue is kept,
			// and the same events are added again next time.
			PrefsHelper.putString(context, storeKey, data);
			PushUtils.reportEvent(context, key, data);
			EventQueue.clear();
		} catch (Exception e) {
			ErrorLogger.logException(storeKey, e);
		}
	}
}
