package com.qihoo.gamead.ui;

class StatusRefreshCallback implements RetryCallback {

    StatusRefreshCallback(OnlineWebView onlinewebview) {
        this.webView = onlinewebview;
    }

    @Override
    public void retry() {
        webView.reloadPage();
    }

    final OnlineWebView webView;
}
