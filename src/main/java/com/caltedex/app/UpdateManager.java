/*
 * Checks for app updates when asked by ActivityHelper. For every channel except "wo" it starts
 * VersionService. Unless the channel is "wo" or support_Update is "0", it also configures and runs
 * the Umeng check. An update whose log starts with FORCE_UPDATE is forced. The update listener
 * sets the forced flag, and quit(), called by the dialog listener, reads it to decide whether to
 * exit.
 */
package com.caltedex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.caltedex.update.VersionService;
import com.caltedex.utility.AndroidUtil;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateManager {

	private static final String FORCE_UPDATE = "注意：需要更新至此版本方可游戏！";
	static UpdateManager instance = new UpdateManager();
	private boolean isForceUpdate;
	/**
	 * Stays true once a forced update has been started, so later update results are ignored.
	 */
	private boolean showForceUpdateDialog;
	
	

	public static UpdateManager getInstance() {
		return instance;
	}

	private UpdateManager() {
	}
	
	public static String TAG = UpdateManager.class.getSimpleName();

	/**
	 * Returns true when the Umeng check is skipped and false once it has been started; channelId
	 * must be non-null since equals is called on it.
	 */
	public boolean checkUpdate(final Activity activity) {
		
		Log.d(TAG, "update start");
		
		String channelId  = AndroidUtil.getChannelName(activity);

		//非沃商店使用透传服务更新
		if (!channelId.equals("wo")) {
			Intent intent = new Intent(activity, VersionService.class);			
			activity.startService(intent);
		}
		
		if (channelId.equals("wo")) {
			
			return true;
		}
		
		String support_Update =  AndroidUtil.getStringResource(activity, "support_Update");
		if("0".equals(support_Update))
		{
			return true;
		}
		
		// Auto popup is off so the listener chooses between the forced flow and a normal dialog;
		// it is turned on only just before forceUpdate.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {				

			    Log.d(TAG, "onUpdateReturned updateStatus " + updateStatus);
			    
				switch (updateStatus) {
				case 0: // has update
					if(showForceUpdateDialog)
						return ;
					isForceUpdate = isForceUpdate(updateInfo);
					if(isForceUpdate)
					{
						UmengUpdateAgent.setUpdateAutoPopup(true);
						showForceUpdateDialog = true;
						UmengUpdateAgent.forceUpdate(activity);
					}
					else
					{
						UmengUpdateAgent.showUpdateDialog(activity, updateInfo);						
					}
					
					Log.d(TAG, "有更新");					
					break;
				case 1: // has no update
					Log.d(TAG, "没有更新");
					break;
				case 2: // none wifi
					Log.d(TAG, "none wifi");
					break;
				case 3: // time out
					Log.d(TAG, "time out");
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 6:
					// Both statuses call quit(), which exits only when the last update was forced.
					quit();
					break;
				case 7:
					quit();
					break;
				default:
					break;
				}

			}
		});
		UmengUpdateAgent.setDeltaUpdate(true);
		
		String support_NoWifi_Update =  AndroidUtil.getStringResource(activity, "support_NoWifi_Update");
		// Only the value "1" allows checking off Wi-Fi here; otherwise the SDK's own setting is
		// left as is.
		if("1".equals(support_NoWifi_Update))
			UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(activity);
		
		Log.d(TAG, "update end");
		return false;
	}

	private boolean isForceUpdate(UpdateResponse updateInfo)
	{
	    boolean forceUpdate =  false;
		String log = updateInfo.updateLog;
		int index = log.indexOf(FORCE_UPDATE);
		// Forced only when the log begins with the marker: a log starting with it gives index 0,
		// while the marker after other text gives a positive index and its absence gives -1, both
		// false.
		if(index == 0)
		{
			forceUpdate = true;
		}
		
		Log.d(TAG, "forceUpdate " +  " log " + log + " " + FORCE_UPDATE + " " + forceUpdate);
		
		return forceUpdate;
	}
	
	private void quit() {
		if (isForceUpdate) {
			Log.d(TAG, "exit");
			System.exit(0);
		}
	}

	private boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null and false, as does any non-Wi-Fi type.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
}
