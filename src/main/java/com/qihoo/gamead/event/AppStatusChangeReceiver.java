package com.qihoo.gamead.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AdStats;
import com.qihoo.gamead.DownApkManager;
import com.qihoo.gamead.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the package broadcasts registered by QEventService; only installs trigger any reporting.
 */
class AppStatusChangeReceiver extends BroadcastReceiver {

	final QEventService service;

	AppStatusChangeReceiver(QEventService qEvenService) {
		this.service = qEvenService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) {
			return;
		}
		
		if(AdSession.debugEnabled) {
			LogUtil.debug(QEventService.logTag, "appStatusChangeReceiver " + 
					intent.getAction() + " : " + intent.getDataString());
		}
		
		String strData = intent.getDataString();
		if(TextUtils.isEmpty(strData)) {
			return;
		}
		
		// strip the "package:" scheme to get the package name
		int index = strData.indexOf(":");
		if(index > 0) {
			strData = strData.substring(index + 1);
		}
		
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			Map<String,String> extMap = new HashMap<String,String>();
			extMap.put("packName", strData);
			
			// A credit is stored only for apps in the download list, so the host-app broadcast
			// goes out only for those; the stat below is sent for every install.
			String credit = DownApkManager.getCredit(strData);
			if(!TextUtils.isEmpty(credit)) {
				QEventService.sendDownloadEvent(QEventService.appContext,
						"360ad_down_install", strData, credit);
			}
			
			AdStats.sendStat(QEventService.appContext, "360ad_down_install", extMap);
		} else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
		} else if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
		}
	}
}
