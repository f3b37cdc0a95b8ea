/*
 * Callbacks a host implements to hear of web view start, status, download and message events.
 */
package com.qihoo.gamead.ui;

public interface WebViewCallback {
    public void onStart();

    public void onStatusChanged(String status);
    
    public void onDownloadRequested(String status);
    
    public void onMessage(String message);
}
