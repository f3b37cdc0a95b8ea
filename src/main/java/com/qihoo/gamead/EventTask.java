package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamead.event.QEventService;

import java.util.Map;

/**
 * One ad statistics event. Every new task advances counter, so the id DownApkManager gives it
 * (counter + 1) is its own.
 */
public class EventTask {
	public static int counter = 0;

	public int id;
	public String eventName;
	public long time;
	public Map params;

	public EventTask() {
		counter++;
	}

	public EventTask(String eventName, Map params) {
		this();
		this.eventName = eventName;
		this.params = params;
		// The time is taken at construction, not when the event is sent.
		this.time = AppUtils.getCurrentTime();
	}

	/**
	 * The start intent of QEventService that carries this event: "qhId" is its name, each parameter
	 * an extra.
	 */
	public Intent toIntent(Context context) {
		Intent intent = new Intent(context, QEventService.class);
		// qhId is set before the params, so a parameter named qhId replaces the event name.
		intent.putExtra("qhId", eventName);
		if (params != null) {
			for (Object o : params.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				// Keys and values become text; a null value becomes the string "null".
				intent.putExtra(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		return intent;
	}

	public void log(String tag) {
		LogUtil.debug(tag, "event " + id + ": " + eventName + " at " + time + " " + params);
	}
}
