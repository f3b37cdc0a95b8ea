/*
 * JavaScript bridge whose @JavascriptInterface methods turn page calls into Handler messages. Each
 * message carries a what code from 201 to 209 and the string payload in obj. The calls arrive on a
 * WebView background thread, and sending through the handler moves the work onto the handler's
 * thread. Most methods drop null or empty strings and return when no handler is set. getSystemInfo
 * answers synchronously with an encoded device id, and getAppStatus always returns an empty
 * string.
 */
package com.qihoo.gamead.ui.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.IdEncoder;
import com.qihoo.gamead.LogUtil;
import com.qihoo.gamead.SystemInfo;

public class WebViewCallClientInterface {
	
	private Context context;
	private Handler handler;
	
	/**
	 * Message what codes; each bridge method below sends one of them, so the handler can switch on
	 * the code.
	 */
	public static final int MSG_WEB_OPEN_APP = 201;
    public static final int MSG_WEB_START_DOWNLOAD_APP = 202;
    public static final int MSG_WEB_PAUSE_DOWNLOAD_APP = 203;
    public static final int MSG_WEB_RESUME_DOWNLOAD_APP = 204;
    public static final int MSG_WEB_DOWNLOAD_APP_ARRAY = 205;
    public static final int MSG_WEB_OPEN_URL = 206;
    public static final int MSG_WEB_SHOW_DOWNLOAD_BTN = 207;
    public static final int MSG_WEB_CHANGE_APP_STATUS = 208;
    public static final int MSG_WEB_CALL_CHANGE_APP_STATUS = 209;
	
	public WebViewCallClientInterface(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@JavascriptInterface
    public void openPage(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_WEB_OPEN_URL);
        message.obj = obj;
        handler.sendMessage(message);
    }
    
    @JavascriptInterface
    public void showDownloadBtn(String x, String y) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_WEB_SHOW_DOWNLOAD_BTN);
        // Integer.valueOf throws NumberFormatException for non-numeric x, so "1" gives arg1 1
        // while "yes" fails before any message is sent; y is passed on unchecked.
        message.arg1 = Integer.valueOf(x);
        message.obj = y;
        handler.sendMessage(message);
    }
	
	@JavascriptInterface
	public void downloadApp(String obj) {
		if (TextUtils.isEmpty(obj)) {
			return;
		}
		if (handler == null) {
			return;
		}
		if(AdSession.debugEnabled) {
			LogUtil.debug("WebViewCallClientInterface", "downloadApp : " + obj);
		}
		// The payload string is forwarded untouched; parsing is left to whoever handles code 202.
		Message message = handler.obtainMessage(MSG_WEB_START_DOWNLOAD_APP);
		message.obj = obj;
		handler.sendMessage(message);
	}
	
	@JavascriptInterface
    public void pauseDownload(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_WEB_PAUSE_DOWNLOAD_APP);
        message.obj = obj;
        handler.sendMessage(message);
    }
    
    @JavascriptInterface
    public void resumeDownload(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_WEB_RESUME_DOWNLOAD_APP);
        message.obj = obj;
        handler.sendMessage(message);
    }
	
	@JavascriptInterface
	public void openApp(String obj) {
		if (TextUtils.isEmpty(obj)) {
			return;
		}
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage(MSG_WEB_OPEN_APP);
		message.obj = obj;
		handler.sendMessage(message);
	}
	
	@JavascriptInterface
	public String getAppStatus(String obj) {
		// Returns an empty string whatever obj is, so the page gets no status through this call.
		return "";
	}
	
	@JavascriptInterface
    public SystemInfo getSystemInfo() {
    	// A fresh SystemInfo is built on each call; deviceId holds the getDeviceId value after
    	// IdEncoder.encode.
    	SystemInfo systemInfo = new SystemInfo();
        try {
        	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        	String imei = telephonyManager.getDeviceId();
        	imei = IdEncoder.encode(imei);
        	systemInfo.deviceId = imei;
        }catch (Exception e) {
        	systemInfo.deviceId = "";
        }
    	return systemInfo;
    }
    
	@JavascriptInterface
    public void getAppInfosCallback(String obj) {
		if (TextUtils.isEmpty(obj)) {
            return;
        }
        if (handler == null) {
            return;
        }
        if(AdSession.debugEnabled) {
	        LogUtil.debug("WebViewCallClientInterface", "getAppInfosCallback = " + obj);
        }
        // The page's reply to the getAppInfos script is forwarded as code 205 with the reply
        // string in obj.
        Message message = handler.obtainMessage(MSG_WEB_DOWNLOAD_APP_ARRAY);
        message.obj = obj;
        handler.sendMessage(message);
    }
    
    @JavascriptInterface
    public void callClientAppStatusChange(){
        // Sends message 209 with no payload, so the handler must act from its own state.
        Message message = handler.obtainMessage(MSG_WEB_CALL_CHANGE_APP_STATUS);
        handler.sendMessage(message);
    }
    
}
