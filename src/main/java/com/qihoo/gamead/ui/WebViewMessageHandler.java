package com.qihoo.gamead.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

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
            case 201:                    
                owner.openApp(msg.obj);
                break;
            case 202:           
                owner.startDownload(msg.obj);
                break;
            case 203:       
                owner.pauseDownload(msg.obj);
                break;
            case 204:
            	owner.downloadApp(msg.obj);
            	break;
            case 205:
            	owner.handleAppArray(msg.obj);
            	break;   
            case 206:      
            	if(owner.statusListener != null) {
            		owner.statusListener.onDownloadRequested((String)msg.obj);
            	}                
                break;
            case 207:     
            	owner.showDownloadButton(msg.arg1, msg.obj);
                 break;
            case 208: 
            	owner.sendClientAppStatus();
                break;
            case 209: 
            	owner.requestStatusSync();
                break;                    
        }
    }
}
