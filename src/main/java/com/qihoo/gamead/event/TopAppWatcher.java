package com.qihoo.gamead.event;

import com.qihoo.gamead.AdStats;
import com.qihoo.gamead.AppInfoBean;
import com.qihoo.gamead.DownApkManager;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Polling thread that reports "360ad_down_active" when a downloaded app reaches the foreground
 * with the expected APK size.
 */
class TopAppWatcher extends Thread {
	@Override
	public void run() {
		try {
			String lastTopApp = "";
			// poll the foreground app every 2 seconds while the service is alive
			while(QEventService.appContext != null) {
				String currentTopApp = AppUtils.getTopAppPackage(QEventService.appContext);
				
				// Runs once per change of foreground app, because lastTopApp is updated right
				// away.
				while(!lastTopApp.equals(currentTopApp)) {
					lastTopApp = currentTopApp;
					
					QAppInfo appInfo = null;
					AppInfoBean dab = null;
					for(int index=0; index<DownApkManager.downApkList.size(); index++) {
						AppInfoBean tmp = (AppInfoBean) DownApkManager.downApkList.get(index);
						LogUtil.debug(QEventService.logTag, "currentTopApp: " + 
								currentTopApp + ", dab.packName: " + tmp.packageName);
						
						// Assumes getTopAppPackage returns non-null; a null value throws here, the
						// catch below ends the thread, and it is not restarted.
						if(currentTopApp.equals(tmp.packageName)) {
							appInfo = QEventHelper.getAppInfo(currentTopApp);
							dab = tmp;
							break;
						}
					}
					
					if(dab != null) {
						LogUtil.debug(QEventService.logTag, "dab.appSize: " + 
								dab.appSize + ", appInfo.appSize: " + appInfo.appSize);
						
						// Reports only if the installed APK size matches the saved size, so a
						// different build of the package is not counted.
						if(dab.appSize.equals(appInfo.appSize)) {
							Map<String,String> extMap = new HashMap<String,String>();
							extMap.put("packName", dab.packageName);
							extMap.put("lvc", dab.latestVersionCode);
							extMap.put("lvn", dab.latestVersionName);
							extMap.put("cvc", dab.currentVersionCode);
							extMap.put("cvn", dab.currentVersionName);
							extMap.put("credit", dab.credit);
							
							QEventService.sendDownloadEvent(QEventService.appContext, 
									"360ad_down_active", dab.packageName, DownApkManager.getCredit(dab.packageName));
							AdStats.sendStat(QEventService.appContext, 
									"360ad_down_active", extMap);
							
							// The entry is removed and the list saved, so each app is reported
							// active only once.
							DownApkManager.downApkList.remove(dab);
							DownApkManager.saveDownApkList();
						}
					}
				}
				
				TopAppWatcher.sleep(2000);
			}
		} catch(Exception e) {
			LogUtil.error(QEventService.logTag, e);
		} catch(Error e) {
			LogUtil.error(QEventService.logTag, e);
		}
	}
}
