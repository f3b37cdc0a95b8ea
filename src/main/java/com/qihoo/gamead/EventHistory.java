/*
 * Parses saved history JSON of the form {"event": {key: [event objects]}} into a map from each key
 * to a Vector of EventBean. Within each object, "qhId" is read as the id, "qhTs" as the time, and
 * every other field as a string parameter. clear empties every parameter map, every vector and the
 * map, then drops the map itself, so loading again needs a new instance.
 */
package com.qihoo.gamead;

import android.text.TextUtils;

import com.qihoo.psdk.util.ErrorLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventHistory {
	private static String logTag = "HistoryBean";

	public Map events = null;
	   
   public EventHistory() {
	   events = new HashMap();
   }
   
   /**
    * Empties the parameter maps of the stored beans in place, so any caller still holding one of
    * those beans sees its parameters cleared.
    */
   public void clear() {
	   if (events != null) {
		   Iterator iter = events.entrySet().iterator(); 
		   Vector v = null; 
		   
		   while (iter.hasNext()) {
			   Map.Entry entry = (Map.Entry) iter.next(); 
			   
			   v = (Vector) entry.getValue();
			   
			   for(int i = 0; i < v.size(); i++) {
				   Map params = ((EventBean)v.get(i)).params;
				   if (params != null) {
					   params.clear();
					   params = null;
				   }
			   }
			   v.clear();
			   v = null;
		   }
		   
		   events.clear();
		   events = null;
	   }
   }

	public void load(String data) {
		try {
			// Null or empty input, or a missing or null "event" member, leaves the map unchanged.
			if (TextUtils.isEmpty(data)) {
				return;
			}

			JSONObject obj = new JSONObject(data);
			
			if (obj.isNull("event")) {
				return;
			}
			
			JSONObject event = obj.getJSONObject("event");
			String k = "";
			JSONArray vlist = null;
			EventBean bean = null;
			Vector v = null;
	
			for (Iterator i = event.keys(); i.hasNext();) { 
				k=(String)i.next();
				// Each key's value must be an array; otherwise getJSONArray throws, and the catch
				// ends the load while keeping the keys added before it.
				vlist = event.getJSONArray(k);
				
				if (vlist != null) {
					bean = null;
					v = new Vector();
					
					for (int m = 0; m < vlist.length(); m++) {
					    // Array elements are cast to JSONObject, so an element that is not an
					    // object ends the whole load in the catch.
					    JSONObject eJson = (JSONObject)vlist.opt(m);
					    bean = new EventBean();
					    
						for (Iterator j = eJson.keys(); j.hasNext();) { 
							String field = (String)j.next(); 
							if ("qhId".equals(field)) {
								bean.eventId = eJson.getString(field);
							} else if ("qhTs".equals(field)) {
								bean.timestamp = eJson.getLong(field);
							} else {
								if (bean.params == null)
									bean.params = new HashMap();
								// getString turns numbers and booleans into text, so {"lvl": 3}
								// stores "3".
								bean.params.put(field, eJson.getString(field));
							}
						}
						
						v.add(bean);
					}
					
					// A key repeated across loads replaces the earlier vector rather than
					// appending to it.
					events.put(k, v);
				}
			}
			
		} catch (Error ex) {
			ErrorLogger.logException(logTag, ex);
		} catch (Exception e) {
			ErrorLogger.logException(logTag, e);
		}
   }
}
