package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK (an outside update service). update() answers with the update
 * that a run or test handed to offer(), and "no update" (status 1) otherwise; the dialogs it would
 * show are logged, and the user's button press reaches dialogListener.
 */
public class UmengUpdateAgent {
	static final String TAG = "UmengUpdateAgent";
	public static UmengUpdateListener updateListener;
	public static UmengDialogButtonListener dialogListener;
	public static boolean autoPopup = true;
	public static boolean onlyWifi = true;
	public static String shown;
	private static UpdateResponse offered;

	/** The update the next checks find; null for none. */
	public static void offer(UpdateResponse response) {
		offered = response;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void setDeltaUpdate(boolean delta) {
		Log.d(TAG, "setDeltaUpdate " + delta);
	}

	public static void setUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	public static void update(Context context) {
		Log.d(TAG, "update, offered: " + (offered == null ? "none" : offered.updateLog));
		// Answers at once on the caller's thread; the real SDK answers after its network check.
		if (updateListener != null) {
			updateListener.onUpdateReturned(offered == null ? 1 : 0, offered);
		}
	}

	public static void forceUpdate(Context context) {
		shown = "force";
		Log.d(TAG, "forceUpdate dialog");
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		shown = "dialog";
		Log.d(TAG, "showUpdateDialog " + response.updateLog);
	}
}
