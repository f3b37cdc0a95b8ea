package com.qihoo.gamead.event;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.qihoo.gamead.AdStats;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.DownApkManager;
import com.qihoo.gamead.LogUtil;
import com.qihoo.gamead.QPushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Background service that reports ad statistics, watches package installs and the foreground app,
 * and relays download events to the host app.
 */
public class QEventService extends Service {

	static String logTag = "QEventService";

	private BroadcastReceiver statusReceiver = null;

	/**
	 * Set in onCreate and read by the receiver and TopAppWatcher; the watcher's loop runs only
	 * while this is non-null.
	 */
	public static Context appContext = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        LogUtil.debug(logTag, "onCreate");
        
        // Stats and push are initialised before the saved download list is loaded and the watcher
        // starts, so events sent from those paths have them ready.
        AdStats.init(this);
    	QPushAgent.start(this);
        
        // The download list must be loaded before the watcher starts, because the watcher matches
        // foreground packages against it.
        DownApkManager.loadDownApkList();
        
        startTopAppWatcher();
        
        registerStatusReceiver();
		
		String appId = AppUtils.getConfigValue(appContext, "QHOPENSDK_APPID");
		String channel = AppUtils.getConfigValue(appContext, "QHOPENSDK_CHANNEL");
		Log.d(logTag, "appId: " + appId + ", channel: " + channel);
    }

	/**
	 * Each extra in the start intent becomes a stat parameter, except "qhId", which supplies the
	 * event type.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if(intent != null) {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				
				LogUtil.debug(logTag, "***************");
				LogUtil.debug(logTag, "action: " + action);
		
				if(bundle != null) {
					Object[] keys = bundle.keySet().toArray();
					Map<String,String> extMap = new HashMap<String,String>();
					// Stays empty when no "qhId" extra is present, and the stat is still sent with
					// that empty type.
					String sType = "";
					String packName = "";
					String credit = "";
					for(int index=0; index<keys.length; index++) {
						String key = keys[index].toString();
						// String.valueOf turns a null extra into the text "null" rather than
						// failing.
						String value = String.valueOf(bundle.get(key));
						LogUtil.debug(logTag, "key: " + key + ", value: " + value);
						
						// "qhId" carries the event type, every other extra is sent along as a parameter
						if("qhId".equals(key)) {
							sType = value;
						} else {
							extMap.put(key, value);
						}
					}
					
					AdStats.sendStat(appContext, sType, extMap);
				}
			}
		} catch (Exception e) {
			LogUtil.error(logTag, e);
		} catch (Error e) {
			LogUtil.error(logTag, e);
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which the check above handles.
		return START_STICKY;
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(logTag, "onDestroy");
        
        // The receiver is unregistered before the restart below, because onCreate registers a new
        // one.
        unregisterStatusReceiver();
        
        // Starts the service again right after it is destroyed.
        Intent rIntent = new Intent(this, QEventService.class);
        startService(rIntent);
        
    }
    
    /**
     * Reuses an existing receiver instance if one is present; it is registered again on each call.
     */
    private void registerStatusReceiver() {
    	if(statusReceiver == null) {
			statusReceiver = new AppStatusChangeReceiver(this);
    	}
    	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a "package:" data URI, and without this scheme the filter
		// matches none of them.
		filter.addDataScheme("package"); 
		registerReceiver(statusReceiver, filter);
    }
    
    private void unregisterStatusReceiver() {
    	if(statusReceiver != null) {
    		unregisterReceiver(statusReceiver);
    		statusReceiver = null;
    	}
    }
    
    /**
     * Each call starts a new watcher thread.
     */
    public static void startTopAppWatcher() {
    	TopAppWatcher watcher = new TopAppWatcher();
    	watcher.start();
    }
    
    /**
     * Maps the event name to a numeric type, from 1 for "360ad_down_start" to 5 for
     * "360ad_down_active"; any other name gives -1.
     */
    public static void sendDownloadEvent(Context context, String sType, String packName, String credit) {
    	
    	int iType = -1;
    	if("360ad_down_start".equals(sType)) {
    		iType = 1;
    	} else if("360ad_down_finish".equals(sType)) {
    		iType = 2;
    	} else if("360ad_down_fail".equals(sType)) {
    		iType = 3;
    	} else if("360ad_down_install".equals(sType)) {
    		iType = 4;
    	} else if("360ad_down_active".equals(sType)) {
    		iType = 5;
    	}
    	
    	Intent intent = new Intent();
    	intent.setAction("com.qihoo.gamead.integral.wall.action");
		// Limited to the host app's own package, so only receivers in that app get the broadcast.
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", iType);
		intent.putExtra("desc", sType);
		intent.putExtra("packname", packName);
		intent.putExtra("credit", credit);
		intent.putExtra("imei", AppUtils.getImei(context));
		intent.putExtra("mac", AppUtils.getMacAddress(context));
		intent.putExtra("selfapp", context.getPackageName());
    	
		LogUtil.debug(logTag, "sType: " + sType + ", packname: " + packName + ", credit: " + credit);
		
    	context.sendBroadcast(intent);
    }
}
