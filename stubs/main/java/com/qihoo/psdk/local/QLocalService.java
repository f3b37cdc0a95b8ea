package com.qihoo.psdk.local;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo.psdk.util.PushUtils;

/**
 * Stand-in for the Qihoo push SDK's local service (an outside push service, whose server is not
 * rebuilt): it keeps the app context for the SDK and logs the commands it is started with. While
 * the game's push switch ("u360_push", "enabled") is off, a start ends the service.
 */
public class QLocalService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		PushUtils.getMetaDataValue(getApplicationContext(), "QHOPENSDK_APPID");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!getSharedPreferences("u360_push", MODE_PRIVATE).getBoolean("enabled", true)) {
			Log.d("QLocalService", "push is off: stopping");
			stopSelf();
			return START_NOT_STICKY;
		}
		Log.d("QLocalService", "start " + (intent == null ? null : intent.getAction()));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
