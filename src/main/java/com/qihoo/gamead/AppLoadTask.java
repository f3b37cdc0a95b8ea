package com.qihoo.gamead;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * The app-load report: tells the stats server which app, version, channel and app id started, and
 * keeps the log address ("logUrl") that the server answers with.
 */
class AppLoadTask extends AsyncTask<Void, Void, String> {
	private final Context context;

	AppLoadTask(Context context) {
		this.context = context;
	}

	/**
	 * Runs off the main thread and returns the raw reply, or null on any failure, including a
	 * reply that is not JSON.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONObject load = new JSONObject();
			load.put("pkg", context.getPackageName());
			load.put("vc", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			load.put("channel", AppUtils.getApkChannel(context));
			load.put("appId", AppUtils.getMetaData(context, "QHOPENSDK_APPID"));
			String response = AppUtils.describe(HttpSender.post(context, "http://stats.example/appload", load.toString()));
			LogUtil.debug("AppLoadTask", "appload: " + load + ", response: " + response);
			JSONObject json = new JSONObject(response);
			// logUrl is stored only when the reply holds it; otherwise any value stored earlier is
			// kept.
			if (json.has("logUrl")) {
				PrefsHelper.putString(context, "logUrl", json.getString("logUrl"));
			}
			return response;
		} catch (Exception e) {
			LogUtil.warn("AppLoadTask", e);
			return null;
		}
	}
}
