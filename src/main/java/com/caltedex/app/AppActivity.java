package com.caltedex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caltedex.intergration.IntegrationManager;
import com.unity3d.player.UnityPlayer;

/**
 * Plain Activity host for the Unity player. Every lifecycle, key and configuration event is
 * forwarded to it.
 */
public class AppActivity extends Activity {

    // Unity player is the central class in Unity that plays back your application.
    // It manages the initialization of the engine, internal communication between native code and C#,
    // and various other functionalities.
    // It's closely tied to the life cycle of your activity.
    protected UnityPlayer mUnityPlayer;
    
    public static String TAG = AppActivity.class.getSimpleName();
    
    private ActivityHelper activityHelper = new ActivityHelper();

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // The static realActivity is shared with AppNativeActivity, so code that reads it gets
        // whichever host was created most recently.
        AppNativeActivity.realActivity = this;
    	
    	// Create the player before anything else, because
        // it will possibly save some arguments from the intent in the
        // system properties.
    	mUnityPlayer = new UnityPlayer(this);

        // The window feature must be requested before any content is set. It is done here ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        // An init failure is only logged. Startup continues and still attaches the player view.
        try{
    	mUnityPlayer.init(glesMode, trueColor8888);
    	} catch (Exception e) {
    		Log.e("NativeActivity", "ignore mUnityPlayer.init error" , e); 
    	}
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();
        
        activityHelper.onCreate(this, savedInstanceState);
        
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        super.onDestroy();
        // The helper is told about destruction before Unity quits, so integration teardown still
        // sees a live player.
        activityHelper.onDestroy(this);
        
        mUnityPlayer.quit();
        
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        activityHelper.onPause(this);
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        try{
        	mUnityPlayer.resume();
    	} catch (Exception e) {
    		Log.e("NativeActivity", "ignore mUnityPlayer.resume error ", e); 
    	}
        activityHelper.onResume(this);
    }

    @Override protected void onStart()
    {
        super.onStart();
        activityHelper.onStart(this);
    }
    
    @Override protected void onStop()
    {
        super.onStop();
        activityHelper.onStop(this);
    }
    
    
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.onKeyDown(keyCode, event); }

    
    // Let the integration SDK handle activity results first
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    	// The integration returns true when it consumes a result. Only unconsumed results reach
    	// the default handling.
    	if(!IntegrationManager.getIntegrationType().onActivityResult(requestCode,resultCode,data))
    	{    
    		 super.onActivityResult(requestCode, resultCode, data);
         
    	}
    }
    
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) 
    {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
    
    @Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)        { return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event); }

}
