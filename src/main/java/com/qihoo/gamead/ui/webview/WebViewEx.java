package com.qihoo.gamead.ui.webview;

import android.content.Context;
import android.webkit.WebView;

/** The web view the wall's pages show in. */
public class WebViewEx extends WebView {
	/**
	 * Behaves as a plain WebView and gives the wall's pages their own type.
	 */
	public WebViewEx(Context context) {
		super(context);
	}
}
