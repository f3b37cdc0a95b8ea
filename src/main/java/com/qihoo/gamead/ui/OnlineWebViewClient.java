/*
 * WebView client that keeps the owner's loading, error and status state in step with navigation.
 * Loads that fail, or that leave the configured prefix, set owner.loadFailed and show the error
 * view. onPageFinished reads that flag to choose between the error view and sending app statuses
 * to the page.
 */
package com.qihoo.gamead.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.qihoo.gamead.AdConfig;
import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.LogUtil;
import com.qihoo.gamead.ui.webview.BaseWebViewClient;

class OnlineWebViewClient extends BaseWebViewClient {
    final OnlineWebView owner;
    
    OnlineWebViewClient(OnlineWebView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if(owner.statusListener != null) {
            owner.statusListener.onMessage(url);
            // Pages whose URL contains content.php keep the current status title; any other page
            // clears it.
            if(!url.contains("content.php")) {
                owner.statusListener.onStatusChanged("");
            } 
        }
	}
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Pages outside the configured prefix are blocked and show the error view
        if (isPageUrl(url)) {
        	// owner.loadUrl stores the URL, checks the network and starts the overlay; returning
        	// false lets the WebView go on with the navigation.
        	owner.loadUrl(url);
        	return false;
        } else {
       	    owner.showError();
   	        owner.loadFailed = true;
        }
        return true;
    }
    
    /**
     * Same rule as OnlineWebView.isPageUrl: the URL must start with the prefix and, when the
     * prefix has a host, match that host and its port.
     */
    private static boolean isPageUrl(String url) {
        if (url == null || !url.startsWith(AdConfig.pageUrlPrefix)) {
            return false;
        }
        Uri prefix = Uri.parse(AdConfig.pageUrlPrefix);
        Uri target = Uri.parse(url);
        String host = prefix.getHost();
        return host == null
                || (host.equalsIgnoreCase(target.getHost()) && prefix.getPort() == target.getPort());
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The flag is set so that a later onPageFinished shows the error view instead of sending
        // statuses.
        owner.loadFailed = true;
        owner.showError();
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (AdSession.debugEnabled)
              LogUtil.debug("OnlineWebView", "onPageFinished url = " + url);
        if (owner.isLoading())
        	owner.hideLoading();
        // Set before the branch, so a failed page leaves the full status map pending for a later
        // send.
        owner.statusPending = true;
        if (owner.loadFailed) {
            owner.showError();
        } else {
            owner.sendClientAppStatus();
            owner.fetchAppInfos();
        }          
    }
}
