package com.qihoo.gamead.ui.webview;

import android.webkit.WebChromeClient;

/** Base of the wall's chrome clients. */
public class BaseWebChromeClient extends WebChromeClient {
}
