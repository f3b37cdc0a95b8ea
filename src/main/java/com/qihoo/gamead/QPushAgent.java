/*
 * Entry point for the push client. start keeps the first context it receives and starts
 * QLocalService once. Unless QBootReceiver flags a boot-time start, it also logs the register id,
 * reports an app start and asks the service to check its remote binding. The register id is built
 * from the manifest app id and the package name, and enabling or disabling push is passed on to
 * PushSwitch.
 */
package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.psdk.local.QBootReceiver;
import com.qihoo.psdk.local.QLocalService;
import com.qihoo.psdk.util.ErrorLogger;
import com.qihoo.psdk.util.PushUtils;

public class QPushAgent {
	private static Context appContext = null;

	public static void start(Context context) {
		try {
			// Only the first call stores the context and starts the service; later calls reuse the
			// stored context even when a different one is passed.
			if (appContext == null) {
				appContext = context;
				Intent intent = new Intent(appContext, QLocalService.class);
				appContext.startService(intent);
			}

			// This block runs on every call while bootStarted is false; reportAppStart itself
			// limits reports to one every 30 seconds.
			if (!QBootReceiver.bootStarted) {
				Log.d("QPushAgent", "-->\"360 push registerId\": " + getRegisterId(appContext));
				StatAgent.reportAppStart(context);
				Intent service = new Intent(appContext, QLocalService.class);
				service.setAction("checkRemoteBind");
				// The check request is sent through the caller's context, not the stored one.
				context.startService(service);
			}

		} catch (Exception e) {
			ErrorLogger.logException("QPushAgent", e);
		}
	}

	public static String getRegisterId(Context context) {
		String appid = PushUtils.getMetaDataValue(context, "QHOPENSDK_APPID");
		return PushUtils.getRegisterId(context, appid, context.getPackageName());
	}

	public static void enablePush(Context context) {
		PushSwitch.setPushEnabled(context, true);
	}

	public static void disablePush(Context context) {
		PushSwitch.setPushEnabled(context, false);
	}
}
