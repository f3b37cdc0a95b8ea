/*
 * Chrome client that hides the owner's loading overlay once the page is half loaded and grants
 * fixed storage quotas.
 */
package com.qihoo.gamead.ui;

import android.webkit.WebStorage;
import android.webkit.WebView;

class OnlineWebChromeClient extends com.qihoo.gamead.ui.webview.BaseWebChromeClient {
    final OnlineWebView owner;
    
    OnlineWebChromeClient(OnlineWebView owner) {
        super();
        this.owner = owner;
    }

    @Override  
    public void onProgressChanged (WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Hiding at 50% rather than 100% drops the overlay before onPageFinished; the isLoading
        // check stops repeated hides.
        if (newProgress >= 50 && owner.isLoading()) {
        	owner.hideLoading();
        }
    }
    
    @Override  
     public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
         long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // 5 * 1024 * 1024 = 5,242,880 bytes, granted whatever size was requested; the app cache
         // callback below grants the same amount.
         quotaUpdater.updateQuota(5 * 1024* 1024);
     }
     
     @Override
     public void onReachedMaxAppCacheSize(long requiredStorage,
                 long quota, WebStorage.QuotaUpdater quotaUpdater) {
    	 quotaUpdater.updateQuota(5 * 1024* 1024);
     }
     
}
