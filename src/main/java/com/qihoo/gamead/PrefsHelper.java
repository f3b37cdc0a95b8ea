package com.qihoo.gamead;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's stored settings, and the hand-over of queued events to the upload log.
 */
public class PrefsHelper {
	/** Ids of the events the upload log holds; cleared once it is uploaded. */
	static final Set<Integer> loggedIds = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * All settings here share one private preferences file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("u360_prefs", Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously before returning.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static float getFloat(Context context, String key) {
		// Returns 0 when the key was never stored.
		return prefs(context).getFloat(key, 0f);
	}

	public static void setConvert(Context context, float rate, String unit) {
		prefs(context).edit().putFloat("convertRate", rate).putString("convertUnit", unit).commit();
	}

	/**
	 * Here DownApkManager.pendingEvents are handed on: each queued event that the upload log does
	 * not hold yet is appended to it as a JSON line, then the queue is cleared with
	 * clearPendingEvents. Without a context the events stay queued.
	 */
	public static synchronized void notifyEvent(Context context, String tag) {
		if (context == null || DownApkManager.pendingEvents == null) {
			return;
		}
		StringBuilder lines = new StringBuilder();
		try {
			for (Object o : DownApkManager.pendingEvents) {
				EventTask t = (EventTask) o;
				// Set.add returns false for an id already held, so each event is appended only
				// once.
				if (loggedIds.add(t.id)) {
					JSONObject json = new JSONObject();
					if (t.params != null) {
						for (Object e : t.params.entrySet()) {
							Map.Entry entry = (Map.Entry) e;
							json.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
						}
					}
					// Set after the params, so these three keys overwrite any param with the same
					// name.
					json.put("id", t.id).put("qhId", t.eventName).put("qhTs", t.time);
					lines.append(json).append('\n');
				}
			}
			AppUtils.prepareLogs(context);
			// Opened in append mode, so earlier lines in the log are kept.
			FileOutputStream out = new FileOutputStream(AppUtils.getLogFilePath(context), true);
			out.write(lines.toString().getBytes("UTF-8"));
			out.close();
			// Reached only after the write succeeds. An exception before this point leaves the
			// queue in place.
			DownApkManager.clearPendingEvents();
		} catch (Exception e) {
			LogUtil.warn(tag, e);
		}
	}
}
