package com.qihoo.gamead.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.LogUtil;

import java.io.File;

class PackageChangeReceiver extends BroadcastReceiver {
    final OnlineWebView webView;

    PackageChangeReceiver(OnlineWebView onlinewebview) {
        super();
        webView = onlinewebview;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (AdSession.debugEnabled) {
            LogUtil.debug("OnlineWebView", (new StringBuilder("installAppReceiver ")).append(intent.getAction()).append(" : ").append(intent.getDataString()).toString());
        }
        String s = intent.getDataString();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        int i = s.indexOf(":");
        if (i > 0) {
            s = s.substring(i + 1);
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            if (AdSession.sdkMode == 3) {
                webView.updateAppStatus(s, "INSTALLED_CREDIT");
                AppUtils.putInstallRecord(context, s, "");
            } else {
                webView.updateAppStatus(s, "INSTALLED");
            }
            webView.startDownloadServiceByPackage(s, 20);
            if (webView.pendingAppInfo == null) {
                return;
            }
            if (s.endsWith(webView.pendingAppInfo.getPackageName()) && webView.containerLayout.isBottomBarVisible()) {
                webView.updateButtonState(webView.pendingAppInfo);
            }
        } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
            String s1 = (new StringBuilder("sdcard/u360/apk/")).append(s.replace('.', '-')).append(".apk").toString();
            if ((new File(s1)).exists()) {
                webView.updateAppStatus(s, "DOWNLOADED");
            } else {
                webView.updateAppStatus(s, "DEFAULT");
            }
            if (AdSession.sdkMode == 3) {
                AppUtils.removeInstallRecord(context, s, "");
            }
            if (webView.pendingAppInfo == null) {
                return;
            }
            if (s.endsWith(webView.pendingAppInfo.getPackageName()) && webView.containerLayout.isBottomBarVisible()) {
                webView.updateButtonState(webView.pendingAppInfo);
            }
        }
    }

}
