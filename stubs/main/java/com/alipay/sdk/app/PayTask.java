package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service): every payment answers unpaid
 * (resultStatus 6001, cancelled by the user) unless a test's own call to answerForTest sets
 * another status. No account is found.
 */
public class PayTask {
	private static String status = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next payments answer with. */
	public static void answerForTest(String resultStatus) {
		status = resultStatus;
	}

	public String pay(String order) {
		Log.d("PayTask", "pay " + order);
		// Answers at once, without the real SDK's payment screen.
		return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? order : "") + "}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
