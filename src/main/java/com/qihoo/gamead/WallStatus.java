package com.qihoo.gamead;

import android.content.Context;

/** Whether the ad wall is on screen; LightAppActivity keeps it. */
public class WallStatus {
	public static boolean showing = false;

	/**
	 * The context is not used; only the static flag decides the answer.
	 */
	public static boolean isShowing(Context context) {
		return showing;
	}
}
