package com.qihoo.gamead.res;

/**
 * View ids are set from 32768 upward in groups by screen, so a new id must not reuse a value
 * already in use.
 */
public class UIConstants$Ids {
	public static final int CHANNEL_ID_RECOMMAND = 32768;
	public static final int CHANNEL_ID_HOT = 32769;
	public static final int CHANNEL_ID_SEARCH = 32770;
	public static final int CHANNEL_ID_POINTS = 32771;

	public static final int LOADING_PROGRESS_IMG = 32785;
	public static final int LOADING_PROGRESS_TIPS = 32786;
	public static final int LOADING_PROGRESS_VIEW = 32787;
	public static final int LOADING_RELOAD_VIEW = 32788;

	public static final int LOADING_RETRY_VIEW = 32789;
	public static final int LOADING_RETRY_IMG = 32790;
	public static final int LOADING_RETRY_TIPS = 32791;
	public static final int LOADING_RETRY_TIPS2 = 32792;
	public static final int LOADING_RETRY_BORDER = 32793;

	public static final int WEBVIEW_CTRL_PANNEL = 32800;
	public static final int WEBVIEW_BTN_CONTROL = 32801;
	public static final int WEBVIEW_WV_CONTENT = 32802;
	public static final int WEBVIEW_ONLINE_LOADING_VIEW = 32803;
}
