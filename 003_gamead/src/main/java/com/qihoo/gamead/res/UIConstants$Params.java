package com.qihoo.gamead.res;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes in dp that are scaled by the device density; every getter returns 0 until setDensity has
 * run.
 */
public class UIConstants$Params {
	public static final float TabTextDimens = 18;

	public static final float LoadingProgressTextDimens = 16;
	public static final float TextSize14 = 14;
	public static final int CornerRadius = 20;
	private static int mTitleH = 45;
	private static int mTabBarH = 36;
	private static int mIndicatorH = 2;
	private static int mDividerW = 1;
	private static int mTabPaddingL = 1;
	private static int mDividerH = 15;
	private static int mWebviewMinH = 100;
	private static int mWebviewMinW = 200;
	private static int mLoadingProgressPaddingW = 30;
	private static float mDensity = 0;
	private static int mScreenWidth = 0;

	public static int getScreenWidth() {
		return mScreenWidth;
	}

	public static int getmTitleH() {
		// At density 1.5 the title height becomes 45 * 1.5 = 67 px, because the cast drops the
		// fraction.
		return (int) (mDensity * mTitleH);
	}

	/**
	 * Turns any dp value into pixels the same way; for example, 30 dp at density 2 gives 60 px.
	 */
	public static int getDimensions(int fp) {
		return (int) (mDensity * fp);
	}

	public static int getmTabBarH() {
		return (int) (mDensity * mTabBarH);
	}

	public static int getmIndicatorH() {
		return (int) (mDensity * mIndicatorH);
	}

	public static int getmTabPaddingL() {
		return (int) (mDensity * mTabPaddingL);
	}

	public static int getmDividerW() {
		return (int) (mDensity * mDividerW);
	}

	public static int getmDividerH() {
		return (int) (mDensity * mDividerH);
	}

	public static int getmWebviewMinH() {
		return (int) (mDensity * mWebviewMinH);
	}

	public static int getmWebviewMinW() {
		return (int) (mDensity * mWebviewMinW);
	}

	public static int getmLoadingProgressPaddingW() {
		return (int) (mDensity * mLoadingProgressPaddingW);
	}

	public static void setDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mDensity = dm.density;
	}
}
