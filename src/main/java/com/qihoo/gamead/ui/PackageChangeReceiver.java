/*
 * Broadcast receiver that keeps the wrapper's per-package status in step with system install and
 * removal events. It takes the package name from the intent data string, after the first colon,
 * and pushes the new status through updateAppStatus. On install it also calls
 * startDownloadServiceByPackage with code 20 and, in SDK mode 3, stores an install record. When
 * the changed package matches the pending app and the bottom bar is showing, the button state is
 * refreshed.
 */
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

    PackageChangeReceiver(OnlineWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (AdSession.debugEnabled) {
            LogUtil.debug("OnlineWebView", (new StringBuilder("installAppReceiver ")).append(intent.getAction()).append(" : ").append(intent.getDataString()).toString());
        }
        String packageName = intent.getDataString();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // For a data string "package:com.example.app", cutting after the first colon leaves
        // "com.example.app"; a string with no colon, or with one at index 0, is used whole.
        int i = packageName.indexOf(":");
        if (i > 0) {
            packageName = packageName.substring(i + 1);
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            if (AdSession.sdkMode == 3) {
                webView.updateAppStatus(packageName, "INSTALLED_CREDIT");
                AppUtils.putInstallRecord(context, packageName, "");
            } else {
                webView.updateAppStatus(packageName, "INSTALLED");
            }
            webView.startDownloadServiceByPackage(packageName, 20);
            if (webView.pendingAppInfo == null) {
                return;
            }
            // endsWith rather than equals, so any changed name that ends with the pending package
            // name also matches.
            if (packageName.endsWith(webView.pendingAppInfo.getPackageName()) && webView.containerLayout.isBottomBarVisible()) {
                webView.updateButtonState(webView.pendingAppInfo);
            }
        } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
            // Rebuilds the download file name by replacing dots with dashes, e.g. com.a.b becomes
            // sdcard/u360/apk/com-a-b.apk; if that file exists the status falls back to DOWNLOADED
            // instead of DEFAULT.
            String apkPath = (new StringBuilder("sdcard/u360/apk/")).append(packageName.replace('.', '-')).append(".apk").toString();
            if ((new File(apkPath)).exists()) {
                webView.updateAppStatus(packageName, "DOWNLOADED");
            } else {
                webView.updateAppStatus(packageName, "DEFAULT");
            }
            if (AdSession.sdkMode == 3) {
                // Clears the record written on install, so the status scan stops reporting this
                // package as INSTALLED_CREDIT.
                AppUtils.removeInstallRecord(context, packageName, "");
            }
            if (webView.pendingAppInfo == null) {
                return;
            }
            if (packageName.endsWith(webView.pendingAppInfo.getPackageName()) && webView.containerLayout.isBottomBarVisible()) {
                webView.updateButtonState(webView.pendingAppInfo);
            }
        }
    }

}
