package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (the engine is not part of this program): a plain view
 * that logs each call the host activities forward to it.
 */
public class UnityPlayer extends FrameLayout {
	static final String TAG = "UnityPlayer";
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		Log.d(TAG, "created for " + context.getClass().getSimpleName());
	}

	/** The engine's settings; empty here, so the hosts use their defaults. */
	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.d(TAG, "init gles " + glesMode + " trueColor8888 " + trueColor8888);
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void resume() {
		Log.d(TAG, "resume");
	}

	public void quit() {
		Log.d(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.d(TAG, "configurationChanged " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "windowFocusChanged " + hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		Log.d(TAG, "onKeyMultiple " + keyCode + " x" + repeatCount);
		return true;
	}

	/** What the game's scripts would receive. */
	public static void UnitySendMessage(String objName, String method, String params) {
		// Only logs; the real call delivers the message to the named game object's method.
		Log.d(TAG, "UnitySendMessage " + objName + "." + method + "(" + params + ")");
	}
}
