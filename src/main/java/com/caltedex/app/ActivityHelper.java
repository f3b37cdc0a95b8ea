/*
 * Bundles the side work each host activity needs at every lifecycle step, so both hosts can
 * forward to one object. onCreate starts the update check, analytics, optional push, payment setup
 * and the ad agent. onResume and onPause take and free a screen wake lock. Every step also
 * forwards to the current integration, and each host keeps its own instance.
 */
package com.caltedex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.caltedex.intergration.IntegrationManager;
import com.caltedex.utility.AndroidUtil;
import com.caltedex.utility.AppInfoUtil;
import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ActivityHelper {

	public static String TAG = ActivityHelper.class.getSimpleName();

	/**
	 * Set on each onResume and released in onPause; null until the first resume, which the pause
	 * path checks.
	 */
	private PowerManager.WakeLock mWakeLock ;
	
	public static int newVersionCode = -1;


	public void onCreate(final Activity activity, Bundle savedInstanceState) {


		
		UpdateManager.getInstance().checkUpdate(activity);
		
		//禁止默认的页面统计方式，这样将不会再自动统计Activity
		MobclickAgent.openActivityDurationTrack(false);	
		MobclickAgent.onEvent(activity,"StartAndroid");
		MobclickAgent.onEventBegin(activity, "LoadTime");
		
		//umeng push
		PushAgent mPushAgent = PushAgent.getInstance(activity);	
		String supportPush =  AndroidUtil.getStringResource(activity, "support_push");
		
		// Push is switched on only when the string resource is exactly "1"; a missing or other
		// value leaves it off.
		if("1".equals(supportPush))
		{
			mPushAgent.enable();
			PushAgent.getInstance(activity).onAppStart();
		}
		   
		IntegrationManager.getIntegrationType().iniPay(activity,IntegrationManager.callBack);
		
		Log.e("onCreate TAG ","7");
			
		Log.d(TAG
				,"support_push " +  "1".equals(supportPush));
		
		Log.d(TAG,AppInfoUtil.getAppInfo(activity,""));
		
		
		QihooAdAgent.init(activity);
		//禁用360推送
		QihooAdAgent.disablePush(activity);

	}
	

    public void onResume(final Activity activity) {
    	
    	MobclickAgent.onResume(activity);
    	try
    	{
    		
    		PowerManager pManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE); 
    		// A new lock is made on every resume and replaces the field, so only the lock from the
    		// latest resume is released on pause. The flags keep the screen bright while held and
    		// let it stay on briefly after release.
    		mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG); 
    		mWakeLock.acquire(); 
    	}
    	catch(Exception e)
    	{
    		// Failures here are logged and swallowed, so resume carries on to the integration call
    		// without a lock.
    		e.printStackTrace();
    	}
    	
    	IntegrationManager.getIntegrationType().onResume();
    	
    	Log.e("onResume TAG ","6");
    	Log.d(TAG,"onResume");
    }

    
    private boolean supportBaidu(Activity activity)
    {
    	 String channelId  = AndroidUtil.getChannelName(activity);
    	 if("360".equalsIgnoreCase(channelId) || "baidu".equalsIgnoreCase(channelId) )
    	 {
    		 return false;
    	 }
    	 
    	 return true;
    }
    
    public void onPause(final Activity activity) {
    	MobclickAgent.onPause(activity);
    	IntegrationManager.getIntegrationType().onPause();
    	Log.e("onPause TAG ","5");
	    	try
	    	{
	    		if(mWakeLock != null)
	    		mWakeLock.release();
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	
    }

    public void onDestroy(Activity activity) {
    	
    	IntegrationManager.getIntegrationType().onDestroy();
    	Log.e("onDestroy TAG ","4");
    }
    
    
    public void onStart(Activity activity) {
    	IntegrationManager.getIntegrationType().onStart();
    	Log.e("onStart TAG ","3");
    	
    	
    }
    
    
    public void onStop(Activity activity) {
    	IntegrationManager.getIntegrationType().onStop();
    	Log.e("onStop TAG ","2");
    	
    }


    public void onRestart(Activity activity) {
    	// Restart is forwarded to the integration as a start.
    	IntegrationManager.getIntegrationType().onStart();
    	Log.e("onRestart TAG ","1");
    }

}
