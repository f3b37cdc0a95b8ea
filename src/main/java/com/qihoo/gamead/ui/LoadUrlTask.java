/*
 * Runnable that, when run, loads the stored URL into the WebView held by the given OnlineWebView
 * wrapper.
 */
package com.qihoo.gamead.ui;

class LoadUrlTask implements Runnable {
    final OnlineWebView webView;

    LoadUrlTask(OnlineWebView webView, String url) {
        super();
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.webView.loadUrl(url);
    }

    private final String url;
}
