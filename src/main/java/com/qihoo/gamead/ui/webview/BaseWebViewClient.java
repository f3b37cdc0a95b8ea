package com.qihoo.gamead.ui.webview;

import android.webkit.WebViewClient;

/** Base of the wall's page clients. */
public class BaseWebViewClient extends WebViewClient {
}
