/*
 * Runnable that asks the page to run window.getAppInfos, if it defines one, by loading a guarded
 * javascript: URL; the page can answer through the getAppInfosCallback bridge method.
 */
package com.qihoo.gamead.ui.webview;

import android.util.Log;

import com.qihoo.gamead.AdSession;

class GetAppInfosScript implements Runnable {

    GetAppInfosScript(ClientCallWebViewInterface ccwvi) {
        clientInterface = ccwvi;
    }

    public void run() {
    	// A null web view makes the run a no-op; the typeof check and the try/catch keep a missing
    	// or throwing page function from surfacing, and loadUrl exceptions are logged only when
    	// debugging is on.
    	if (clientInterface.webView != null) {
    		StringBuilder script = new StringBuilder();
    		script.append("window.getAppInfos && ")
    		.append("(typeof window.getAppInfos == 'function') && ")
    		.append("window.getAppInfos()");

    		StringBuilder scriptWithTrycatch = new StringBuilder();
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

    final ClientCallWebViewInterface clientInterface;
}
