package com.qihoo.gamead.ui;

class LoadUrlTask implements Runnable {
    final OnlineWebView webView;

    LoadUrlTask(OnlineWebView onlinewebview, String url) {
        super();
        webView = onlinewebview;
        this.url = url;
    }

    @Override
    public void run() {
        webView.webView.loadUrl(url);
    }

    private final String url;
}
