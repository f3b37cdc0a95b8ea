package com.caltedex.utility;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BuyStatistics {
	/**
	 * Reports one Alipay purchase result to the game's analytics.
	 */
	public static void sendAliPayRequest(Activity activity, String order, String status) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order", order);
		params.put("status", status);
		// Each call reports one "AliPay" event with order and status as its attributes.
		MobclickAgent.onEvent(activity, "AliPay", params);
	}
}
