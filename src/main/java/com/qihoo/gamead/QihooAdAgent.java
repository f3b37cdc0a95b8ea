package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamead.activity.LightAppActivity;
import com.qihoo.gamead.event.QEventService;
import com.qihoo.gamead.res.UIConstants.Params;

import java.util.Date;

/**
 * <code>QihooAdAgent.java</code> <b>描述: </b> 广告墙接口调用类
 * 
 */
public class QihooAdAgent {

	private static String TAG = QihooAdAgent.class.getSimpleName();

	/**
	 * Starts at 0, so the first init in a process always sends the load event.
	 */
	private static long lastLoadTime = 0;

	private static Context ctx = null;

	/**
	 * SDK初始化方法, 应该在调用广告墙方法之前执行.
	 * 
	 * @param context
	 *            Activity 上下文
	 */
	public static void init(Context context) {
		try {
			// Set only once, and to the application context, so the stored reference outlives any
			// one Activity.
			if (ctx == null) {
				ctx = context.getApplicationContext();
				AdStats.setContext(ctx);

				// 启动后台服务
				Intent service = new Intent(ctx, QEventService.class);
				ctx.startService(service);
			}
			// Density and float setup run on every init, unlike the one-time service start above.
			Params.setDensity(context.getApplicationContext());

			// 保存用户悬浮的activity
			FloatManager.init(context.getApplicationContext());

			// 每隔30分钟上报事件
			long currentTime = new Date().getTime();
			long elapsedTime = currentTime - lastLoadTime;
			// 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes, which fits in an int.
			if (elapsedTime > (1000 * 60 * 30)) {

				lastLoadTime = currentTime;

				AdStats.sendEvent(context, "360ad_app_load", null);
				AppLoadTask appLoadTask = new AppLoadTask(ctx);
				appLoadTask.execute();
			}

			// 判断appid是否有效
			String appId = AppUtils.getMetaData(context, "QHOPENSDK_APPID");
			// The toast appears on every init while the app id is empty or invalid.
			if (TextUtils.isEmpty(appId)
					|| AppUtils.isValidAppId(appId) == false) {
				Toast.makeText(context, "请到360开放平台获取您的appid", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, e);
		}
	}

	/**
	 * 打开广告墙方法.
	 * 
	 * @param context
	 *            Activity 上下文
	 */
	public static void loadAd(Context context) {
		// Same one-time setup as init, so loadAd works without init. Density and float setup are
		// still skipped then.
		if (ctx == null) {
			ctx = context.getApplicationContext();
			AdStats.setContext(ctx);

			// 启动后台服务
			Intent service = new Intent(ctx, QEventService.class);
			ctx.startService(service);
		}

		if (AppUtils.isNetworkAvailable(ctx)) {
			// Keeps a second wall from opening while one is showing.
			if (!WallStatus.isShowing(ctx)) {
				Intent intent = new Intent(ctx, LightAppActivity.class);
				// ctx is an application context, and starting an activity from a non-activity
				// context needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		} else {
			Toast.makeText(context, "当前网络环境不可用，请检查您的网络设置!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 在activity中加载悬浮
	 * 
	 * @param context
	 *            显示悬浮的Activity
	 */
	public static void enableFloat(Context context) {

		String activityName = AppUtils.getActivityName(context);
		if (!TextUtils.isEmpty(activityName)) {
			FloatManager.floatActivities.add(activityName);
		}

		LogUtil.debug(TAG, "activity: " + activityName);
	}

	/**
	 * 从activity中移除悬浮,当需要停用悬浮时调用
	 * 
	 * @param context
	 */
	public static void disableFloat(Context context) {

		String activityName = AppUtils.getActivityName(context);
		if (!TextUtils.isEmpty(activityName)) {
			FloatManager.floatActivities.remove(activityName);
		}

		LogUtil.debug(TAG, "activity: " + activityName);

		// 清除悬浮图标配置
		AppUtils.putConfigValue(context, "float_icon_path", "");
		AppUtils.putConfigValue(context, "float_icon_local_id", "");
		AppUtils.putConfigValue(context, "float_icon_local_path", "");
	}

	/**
	 * 设定悬浮本地资源ID
	 * 
	 * @param context
	 * @param id
	 */
	public static void setFloatIconId(Context context, int id) {
		AppUtils.putConfigValue(context, "float_icon_local_id", String.valueOf(id));
		// Setting an id clears the external path, and setFloatIconExternalPath clears the id, so
		// only one icon source is kept.
		AppUtils.putConfigValue(context, "float_icon_local_path", "");
	}

	/**
	 * 设定外部路径下的悬浮图标
	 * 
	 * @param context
	 */
	public static void setFloatIconExternalPath(Context context, String filePath) {
		AppUtils.putConfigValue(context, "float_icon_local_id", "");
		AppUtils.putConfigValue(context, "float_icon_local_path", filePath);
	}

	/**
	 * 设定广告墙类型, 必须在加载Offerwall之前执行.
	 * 
	 * @param NEW_MODE
	 *            广告墙类型
	 */
	public static void setADWallMode(int NEW_MODE) {

		if (NEW_MODE != AdSession.sdkMode) {
			AdSession.sdkMode = NEW_MODE;
		}
	}

	/**
	 * 获得版本信息.
	 */
	public static String getSdkInfo() {

		String info = "";

		// release is the inverse of debugEnabled.
		info += "release: " + !AdSession.debugEnabled + "\n";
		info += "version: 1.3.0.140815\n";
		info += "mTag: 360exad\n";

		return info;
	}

	/**
	 * For Push Service
	 */
	public static void enablePush(Context context) {
		QPushAgent.enablePush(context);
	}

	/**
	 * For Push Service
	 */
	public static void disablePush(Context context) {
		QPushAgent.disablePush(context);
	}

	/**
	 * 发送POST请求。
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            网址
	 * @param jsonData
	 *            传递的参数
	 */
	public static void sendPostRequest(Context context, String url,
			String jsonData) {
		HttpSender.post(context, url, jsonData);
	}

	/**
	 * 设置开发者自身的积分名称，以及兑换比率。
	 * 
	 * @param context
	 *            上下文
	 * @param rate
	 *            兑换比率
	 * @param unit
	 *            积分名称
	 */
	public static void setConvertUnit(Context context, float rate, String unit) {
		PrefsHelper.setConvert(context, rate, unit);
	}

	/**
	 * 获得兑换比率.
	 */
	public static float getIntegralConvert(Context ctx) {
		// 0 until setConvertUnit has stored a rate.
		return PrefsHelper.getFloat(ctx, "convertRate");
	}

	/**
	 * 获得兑换单位积分.
	 */
	public static String getIntegralUnit(Context ctx) {
		return PrefsHelper.getString(ctx, "convertUnit", "");
	}

	/**
	 * 修改ActionBar颜色.
	 */
	public static void setActionBarColors(int colorDark, int colorMid) {
		// Plain static fields read when views are built. They affect only views created after this
		// call.
		AdSession.themeColorDark = colorDark;
		AdSession.themeColorMid = colorMid;
	}

	/**
	 * 修改详情页按钮颜色.
	 */
	public static void setDetailButtonColors(int colorLight, int colorAccent) {
		// OnlineWebLayout reads these when it creates its refresh button, so they must be set
		// before that layout is built.
		AdSession.themeColorLight = colorLight;
		AdSession.themeColorAccent = colorAccent;
	}

}
