package com.caltedex.utility;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class PayHelper {
	/**
	 * The game's order (a JSON object) for one pay type.
	 */
	public static class Order {
		private final String para2;

		Order(String para2) {
			this.para2 = para2;
		}

		/**
		 * The order as the shop server's query: "?payType=...&key=value...&sign=", ready for its
		 * signature.
		 */
		public String getOrderPara2() {
			return para2;
		}
	}

	public static Order parserOrder(String orderJson, String payType) {
		StringBuilder query = new StringBuilder("?payType=").append(Uri.encode(payType));
		try {
			JSONObject order = new JSONObject(orderJson);
			for (Iterator<String> keys = order.keys(); keys.hasNext();) {
				String key = keys.next();
				query.append('&').append(Uri.encode(key)).append('=').append(Uri.encode(order.getString(key)));
			}
		} catch (JSONException e) {
			android.util.Log.w("PayHelper", "order is not JSON: " + orderJson);
		}
		return new Order(query.append("&sign=").toString());
	}
}
