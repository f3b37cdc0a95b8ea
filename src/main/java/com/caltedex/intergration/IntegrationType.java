/*
 * Declares the contract between the app and an integration backend: payment channel choice,
 * AliPay, WX and generic payment, login and logout, quit handling, activity lifecycle forwarding,
 * and a free-form string call. Most calls carry a Unity object name and method name alongside
 * their data.
 */
package com.caltedex.intergration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface IntegrationType {
	public String getPayType(Activity activity);
	public String getLoginType(Activity activity);
	public void login(Activity activity, String objName, String method,String args);
	public void alipay(Context context,String order,String objName,String method);
	public void wxpay(Context context,String payParams,String objName,String method);
	public void pay(Activity activity,String goodsJson, String objName, String method);
	/**
	 * Hands over the MainCallBack an implementation can use to send messages back to Unity.
	 */
	public void iniPay(Activity activity,MainCallBack callBack);
	public void iniApplication(Application application);
	/**
	 * Returns whether the implementation handled the result; DefaultIntegrationType always returns
	 * false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public void onDestroy();
	public void setLoginResponse(Activity activity,String result);
	public String getThirdParameters(Activity activity);
	public void onResume();
	public void onPause();
	public void onStart();
	public void onStop();
    public boolean isThirdSDKQuit() ;
    public void thirdSDKQuit(Activity activity, String objName, String method, String params);
	public void setQuitCallback(Activity activity, String objName, String method, String params);
	public void logout(Activity activity, String objName, String method, String params);
	public void setLogoutCallback(Activity activity, String objName, String method, String params);
    /**
     * Takes and returns a free-form string; DefaultIntegrationType returns null.
     */
    public String thirdCommonMethod(String params);
	public void setThirdCenterVisible(boolean isVisible);
}
