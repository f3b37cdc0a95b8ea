/*
 * Hosts the Unity player inside a NativeActivity and forwards each lifecycle, configuration, focus
 * and key event to the player and to ActivityHelper. onCreate builds the player first, sets window
 * flags, gives the native surface back to the window and installs the player view. Activity
 * results go first to the current integration, which may consume them. The static realActivity
 * lets other code reach whichever host activity was created last.
 */
package com.caltedex.app;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.caltedex.intergration.IntegrationManager;
import com.unity3d.player.UnityPlayer;

public class AppNativeActivity extends NativeActivity {

    // Unity player is the central class in Unity that plays back your application.
    // It manages the initialization of the engine, internal communication between native code and C#,
    // and various other functionalities.
    // It's closely tied to the life cycle of your activity.
    protected UnityPlayer mUnityPlayer;

    public static String TAG = AppNativeActivity.class.getSimpleName();

    private ActivityHelper activityHelper = new ActivityHelper();

    /**
     * Overwritten by each onCreate here and in AppActivity, so it holds the most recently created
     * host.
     */
    public static Activity realActivity;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        realActivity = this;

        // Create the player before anything else, because
        // it will possibly save some arguments from the intent in the
        // system properties.
        mUnityPlayer = new UnityPlayer(this);

        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // NativeActivity's onCreate takes the window surface for native drawing; passing null
        // gives it back so the Unity view can render through the normal view hierarchy.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        // Both settings fall back to defaults when absent: the status bar is hidden and gles_mode
        // is 1.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        try{
            mUnityPlayer.init(glesMode, trueColor8888);
        } catch (Exception e) {
            // An init failure is only logged; the view is still fetched and installed below.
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
        // The helper's destroy hook runs before the player quits.
        activityHelper.onDestroy(this);

        mUnityPlayer.quit();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        // Unity is paused before the helper releases the wake lock.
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

    @Override protected void onRestart()
    {
        super.onRestart();
        activityHelper.onRestart(this);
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



    // Let the integration SDK handle activity results first
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // The integration returns true when it handled the result; only otherwise does the base
        // class see it.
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

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("NativeActivity", " code  " + event.getKeyCode());
        // Repeated-key events go straight to Unity and skip normal dispatch, while every other
        // event, including single presses, goes through the base class. Each key code is logged
        // first.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);

        return super.dispatchKeyEvent(event);
    }

}
