/*
 * Supplies a fallback IntegrationType in which almost every hook does nothing, so login, quit,
 * logout and lifecycle calls are safe to make with no third-party integration in place. Only
 * payment routing does work. getPayType picks the channel from whether AppInfoUtil reports the WX
 * app as installed. alipay and wxpay each build a one-shot AliPay or WXPay from the order string
 * and the Unity object and method names, then start it.
 */
package com.caltedex.intergration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caltedex.alipay.AliPay;
import com.caltedex.utility.AppInfoUtil;
import com.caltedex.weixin.WXPay;

public class DefaultIntegrationType implements IntegrationType {

	@Override
	public void onDestroy() {
		

	}
	
	@Override
	public void setThirdCenterVisible(boolean isVisible){
		
	}

	@Override
	public boolean isThirdSDKQuit() {
		// Always false, so no third-party quit handling is offered by this class.
		return false;
	}

	public void thirdSDKQuit(Activity activity, String objName, String method, String params){
		
	}
	
	public void setQuitCallback(Activity activity, String objName, String method, String params){
		
	}
	
	public void setLogoutCallback(Activity activity, String objName, String method, String params){
		
	}
	
	public void logout(Activity activity, String objName, String method, String params){
		
	}

	@Override
	public void onResume() {
		Log.d("DefaultIntegrationType","onResume");
		
	}

	@Override
	public void onPause() {
		
		
	}

	@Override
	public void onStart() {
	
		
	}

	@Override
	public void onStop() {
		
		
	}

	@Override
	public void setLoginResponse(Activity activity, String result) {
		
		
	}

	@Override
	public String getThirdParameters(Activity activity) {
		// Returns an empty string rather than null, meaning there are no third-party parameters.
		return "";
	}

	@Override
	public void login(Activity activity, String objName, String method, String params) {
		
	}

	@Override
	public void iniPay(Activity activity,MainCallBack callBack) {
		
	}
	public void pay(Activity activity,String goodsJson, String objName, String method){}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void iniApplication(Application application) {
		
	}

	@Override
	public String getLoginType(Activity activity) {
		
		// Unlike getThirdParameters, this returns null, so callers must allow for a missing login
		// type.
		return null;
	}

	@Override
	public String getPayType(Activity activity) {
		
		// Example: with the WX app installed the result is "weixin", and without it the result is
		// "alipayv2".
		return AppInfoUtil.hasInstallWXApp(activity)?"weixin":"alipayv2";
	}

	@Override
	public void alipay(Context context, String order, String objName, String method) {
		// A new AliPay is created for every call, and objName and method are passed through to it
		// unchanged.
		new AliPay(context,order,objName,method).pay();
		
	}

	@Override
	public void wxpay(Context context, String order, String objName,String method) {
		new WXPay(context,order,objName,method).pay();
		
	}

    @Override
    public String thirdCommonMethod(String params)
    {
        // No common third-party operation exists here, so any params yield null.
        return null;
    }

}
