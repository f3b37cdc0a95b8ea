/*
 * A one-shot thread that waits two seconds and then reports an "app_start" event with an empty
 * payload. Any failure, including an interrupted sleep, is logged under the StatAgent tag instead
 * of being thrown.
 */
package com.qihoo.gamead;

import android.content.Context;

import com.qihoo.psdk.util.ErrorLogger;
import com.qihoo.psdk.util.PushUtils;

class AppStartReporter extends Thread {
	private final Context appContext;

	AppStartReporter(Context context) {
		appContext = context;
	}

	@Override
	public void run() {
		try {
			sleep(2000);
			PushUtils.reportEvent(appContext, "app_start", "");
		} catch (Exception e) {
			ErrorLogger.logException(StatAgent.logTag, e);
		}
	}
}
