/*
 * Native-side entry points that ask the page to run its JavaScript hooks. Each call posts a script
 * runnable to the web view rather than calling loadUrl directly, so the load happens on the view's
 * UI thread.
 */
package com.qihoo.gamead.ui.webview;

import android.text.TextUtils;
import android.webkit.WebView;

public class ClientCallWebViewInterface {

	private final String logTag = "ClientCallWebViewInterface";
	
	WebView webView;
	
	public ClientCallWebViewInterface(WebView webView) {
		this.webView = webView;
	}
	
	public void clientAppStatusChange(String obj) {
		// Null or empty status strings send nothing to the page.
		if(TextUtils.isEmpty(obj)) {
			return;
		}
		webView.post(new AppStatusChangeScript(this, obj));
    }
	
	public void getAppInfos() {
		webView.post(new GetAppInfosScript(this));
    }
	
}
