package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 积分变化提醒实体类
 */
public class QihooIntegralInfo {

	private static String TAG = QihooIntegralInfo.class.getSimpleName();

	// 下载开始
	public static final int AD_APK_DOWN_START = 1;
	// 下载完成
	public static final int AD_APK_DOWN_FINISH = 2;
	// 下载失败
	public static final int AD_APK_DOWN_FAIL = 3;
	// 应用安装完成
	public static final int AD_APK_INSTALL = 4;
	// 应用安装后使用
	public static final int AD_APK_ACTIVE = 5;

	private int type = 0;
	private String desc = "";
	private String packname = "";
	private String credit = "";
	private String imei = "";
	private String mac = "";

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setDescribe(String desc) {
		this.desc = desc;
	}

	public String getDescribe() {
		return desc;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getPackname() {
		return packname;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getCredit() {
		return credit;
	}

	/**
	 * 打印积分信息
	 */
	public void displayInfo() {
		Log.d(TAG, "\n");
		Log.d(TAG, "type: " + type);
		Log.d(TAG, "desc: " + desc);
		Log.d(TAG, "packname: " + packname);
		Log.d(TAG, "credit: " + credit);
		Log.d(TAG, "imei: " + imei);
		Log.d(TAG, "mac: " + mac);
	}

	/**
	 * 接收自身的积分提醒广播，并保存为实体类
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            接收到的广播
	 * @return QihooIntegralInfo 积分变化实体类
	 */
	public static QihooIntegralInfo parse(Context context, Intent intent) {

		// Stays null unless the action matches, extras exist and "selfapp" names this app, so
		// broadcasts meant for other apps are ignored.
		QihooIntegralInfo result = null;
		try {
			if (intent != null
					&& "com.qihoo.gamead.integral.wall.action".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String selfapp = bundle.getString("selfapp");
					// Calling equals on this package name means a missing "selfapp" yields null
					// instead of throwing.
					if (context.getPackageName().equals(selfapp)) {
						// Missing string extras replace the "" defaults with null; a missing
						// credit is appended as the text "null" before the unit. A missing type
						// reads 0, which matches no AD_APK constant.
						result = new QihooIntegralInfo();
						// 下载状态
						result.setType(bundle.getInt("type"));
						// 应用描述
						result.setDescribe(bundle.getString("desc"));
						// 应用包名
						result.setPackname(bundle.getString("packname"));
						// 获得积分
						result.setCredit(new StringBuilder().append(
								bundle.getString("credit")).append(
								QihooAdAgent.getIntegralUnit(context))
								.toString());
						// imei
						result.setImei(bundle.getString("imei"));
						// mac地址
						result.setMac(bundle.getString("mac"));
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null context, is logged and null is returned.
			e.printStackTrace();
		}
		return result;
	}
}
