/*
 * Handler that turns messages from the page's JavaScript bridge into calls on OnlineWebView. It is
 * built with the no-argument Handler constructor, so it is bound to the looper of the thread that
 * creates the view, and the owner's methods run there. Unknown message codes are ignored.
 */
package com.qihoo.gamead.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.qihoo.gamead.ui.webview.WebViewCallClientInterface;

class WebViewMessageHandler extends Handler {
    final OnlineWebView owner;
    
    WebViewMessageHandler(OnlineWebView owner) {
        super();
        this.owner = owner;
    }

    @SuppressLint("HandlerLeak")
	@Override  
    public void handleMessage(Message msg) {
        // Message codes sent by the page's JavaScript interface
        switch (msg.what) {
            case WebViewCallClientInterface.MSG_WEB_OPEN_APP:                    
                owner.openApp(msg.obj);
                break;
            case WebViewCallClientInterface.MSG_WEB_START_DOWNLOAD_APP:           
                owner.startDownload(msg.obj);
                break;
            case WebViewCallClientInterface.MSG_WEB_PAUSE_DOWNLOAD_APP:       
                owner.pauseDownload(msg.obj);
                break;
            case WebViewCallClientInterface.MSG_WEB_RESUME_DOWNLOAD_APP:
            	owner.downloadApp(msg.obj);
            	break;
            case WebViewCallClientInterface.MSG_WEB_DOWNLOAD_APP_ARRAY:
            	owner.handleAppArray(msg.obj);
            	break;   
            // Passes the page's string to the status listener's onDownloadRequested, only when a
            // listener is set.
            case WebViewCallClientInterface.MSG_WEB_OPEN_URL:      
            	if(owner.statusListener != null) {
            		owner.statusListener.onDownloadRequested((String)msg.obj);
            	}                
                break;
            case WebViewCallClientInterface.MSG_WEB_SHOW_DOWNLOAD_BTN:     
            	// arg1 carries the show flag: 0 hides the bottom bar, and any other value shows it
            	// for the app in obj.
            	owner.showDownloadButton(msg.arg1, msg.obj);
                 break;
            case WebViewCallClientInterface.MSG_WEB_CHANGE_APP_STATUS: 
            	// Sends the full status map only if a sync is pending; the next case forces a send
            	// by setting the flag first.
            	owner.sendClientAppStatus();
                break;
            case WebViewCallClientInterface.MSG_WEB_CALL_CHANGE_APP_STATUS: 
            	owner.requestStatusSync();
                break;                    
        }
    }
}
