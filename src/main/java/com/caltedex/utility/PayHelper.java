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
		private final String query;

		Order(String query) {
			this.query = query;
		}

		/**
		 * The order as the shop server's query: "?payType=...&key=value...&sign=", ready for its
		 * signature.
		 */
		public String getOrderQuery() {
			return query;
		}
	}

	/**
	 * payType comes first, then every key of the order JSON, all URL-encoded, ending in an empty
	 * "sign=" for the caller to fill. Text that is not JSON leaves only payType.
	 */
	public static Order parserOrder(String orderJson, String payType) {
		StringBuilder query = new StringBuilder("?payType=").append(Uri.encode(payType));
		try {
			JSONObject order = new JSONObject(orderJson);
			for (Iterator<String> keys = order.keys(); keys.hasNext();) {
				String key = keys.next();
				// The signature covers this exact text, so the order keys come out in is the order
				// that gets signed. Example: {"id":"7"} with payType weixin gives
				// "?payType=weixin&id=7&sign=".
				query.append('&').append(Uri.encode(key)).append('=').append(Uri.encode(order.getString(key)));
			}
		} catch (JSONException e) {
			android.util.Log.w("PayHelper", "order is not JSON: " + orderJson);
		}
		return new Order(query.append("&sign=").toString());
	}
}
