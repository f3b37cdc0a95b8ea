/*
 * RetryCallback whose retry just asks the wrapped OnlineWebView to reload its page.
 */
package com.qihoo.gamead.ui;

class StatusRefreshCallback implements RetryCallback {

    StatusRefreshCallback(OnlineWebView webView) {
        this.webView = webView;
    }

    @Override
    public void retry() {
        webView.reloadPage();
    }

    final OnlineWebView webView;
}
