/*
 * An event id together with its creation timestamp and string parameters, turned into one flat
 * JSON object. In that object "qhId" and "qhTs" carry the id and time, and each parameter becomes
 * its own field.
 */
package com.qihoo.gamead;

import android.text.TextUtils;

import com.qihoo.psdk.util.ErrorLogger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EventBean {
	private static String logTag = "EventBean";

	public String eventId = "";
	public long timestamp = 0;
	public Map params = null;

	public EventBean() {
	}

	public EventBean(String id, Map p) {
		eventId = id;
		// The time comes from PushSwitch, not from the system clock.
		timestamp = PushSwitch.getTimestamp();
		params = p;
	}

	public JSONObject toJson() {
		JSONObject ret = null;

		try {
			// An empty id yields null rather than an object, so callers must handle null.
			if (TextUtils.isEmpty(eventId)) {
				return ret;
			}

			ret = new JSONObject();
			ret.put("qhId", eventId);
			ret.put("qhTs", timestamp);

			if (params == null) {
				return ret;
			}

			Iterator iter = params.entrySet().iterator(); 
			String k = null, v = null; 

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next(); 

		        // Keys and values are cast to String, so a non-string entry throws, and the catch
		        // returns the object built so far, only partly filled.
		        k = (String) entry.getKey(); 
		        v = (String) entry.getValue(); 
		        
		        // Parameters named "qhId" or "qhTs" are skipped so they cannot overwrite the id
		        // and timestamp.
		        if (!"qhId".equals(k) && !"qhTs".equals(k)) {
		        	ret.put(k, v);
				}
			}
			return ret;
		} catch (Error ex) {
			ErrorLogger.logException(logTag, ex);
		} catch (Exception e) {
			ErrorLogger.logException(logTag, e);
		}

		return ret;
	}
}
