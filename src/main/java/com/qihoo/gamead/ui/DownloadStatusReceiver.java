package com.qihoo.gamead.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.LogUtil;

class DownloadStatusReceiver extends BroadcastReceiver {
    final OnlineWebView webView;

    DownloadStatusReceiver(OnlineWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("cn.u360.lightapp.DOWNLOAD_STATUS_CHANAGED")) {
            String s = "";
            Object obj = intent.getStringExtra("packageName");
            if (obj != null && (obj instanceof String)) {
                s = (String) obj;
            }
            if (TextUtils.isEmpty(s)) {
                return;
            }
            int status = intent.getIntExtra("downloadStatus", -1);
            if (AdSession.debugEnabled) {
                LogUtil.debug("OnlineWebView", (new StringBuilder()).append("downloadStatusReceiver status = ").append(status).append("   packageName = ").append(s).toString());
            }
            switch (status) {
                case 9: // '\t'
                    webView.updateAppStatus(s, "DOWNLOADED");
                    break;

                case 2: // '\002'
                case 3: // '\003'
                    webView.updateAppStatus(s, "DOWNLOADING");
                    break;

                case 5: // '\005'
                    webView.updateAppStatus(s, "PAUSE");
                    break;

                case 1: // '\001'
                    webView.updateAppStatus(s, "CREATED");
                    break;

                case 6: // '\006'
                case 7: // '\007'
                    webView.updateAppStatus(s, "DEFAULT");
                    break;
            }
            if (webView.pendingAppInfo != null && webView.pendingAppInfo.getPackageName().equals(s)) {
                switch (status) {
                    default:
                        break;

                    case 4: // '\004'
                        webView.setButtonText("\u6682\u505C");
                        break;

                    case 6: // '\006'
                    case 5: // '\005'
                        webView.setButtonText("\u7EE7\u7EED");
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                        webView.setButtonText("\u5F85\u4E0B\u8F7D");
                        break;

                    case 9: // '\t'
                        webView.setButtonText("\u5B89\u88C5");
                        break;

                    case 7: // '\007'
                        webView.setButtonText("\u4E0B\u8F7D");
                        break;
                }
            }
        }
    }
}
