/*
 * Runnable, posted to the web view, that calls the page's window.clientAppStatusChange function
 * with the stored argument by loading a javascript: URL.
 */
package com.qihoo.gamead.ui.webview;

import android.util.Log;

import com.qihoo.gamead.AdSession;

class AppStatusChangeScript implements Runnable {

	final ClientCallWebViewInterface clientInterface;

	AppStatusChangeScript(ClientCallWebViewInterface ccwvi, String obj) {
		clientInterface = ccwvi;
		statusArg = obj;
	}

	public void run() {
		if (clientInterface.webView != null) {
			
			StringBuilder script = new StringBuilder();
			// Each guard short-circuits, so a page without the function does nothing; statusArg is
			// inserted verbatim as JavaScript source and must already be a valid expression, such
			// as a JSON object literal.
			script.append("window.clientAppStatusChange && ")
					.append("(typeof window.clientAppStatusChange == 'function') && ")
					.append("window.clientAppStatusChange(")
					.append(statusArg)
					.append(")");
	
			StringBuilder scriptWithTrycatch = new StringBuilder();
			// The try/catch keeps page-side errors inside the page; exceptions from loadUrl itself
			// are caught below and logged only in debug mode.
			scriptWithTrycatch.append("javascript:try{")
					.append(script.toString())
					.append("}catch(e){}");
	
			try {
				clientInterface.webView.loadUrl(scriptWithTrycatch.toString());
			} catch (Exception e) {
				String message = e.getMessage();
				if (AdSession.debugEnabled) {
					Log.v("ClientCallWebViewInterface", message);
				}
			}
		}
	}

	private final String statusArg;
}
