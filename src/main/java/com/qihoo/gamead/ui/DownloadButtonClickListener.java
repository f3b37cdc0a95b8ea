package com.qihoo.gamead.ui;

import android.view.View;

import com.qihoo.gamead.AppUtils;

class DownloadButtonClickListener implements View.OnClickListener {
    final OnlineWebView webView;

    DownloadButtonClickListener(OnlineWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onClick(View view) {
        String label = webView.actionButton.getText().toString();
        if (label.equals("下载")) {
            if (!webView.checkNetwork()) {
                return;
            }
            if (!AppUtils.isSdCardMounted()) {
                AppUtils.showToast(webView.context, "存储卡不可用");
                return;
            }
            if (webView.statusListener != null && webView.pendingAppInfo != null) {
                webView.startDownloadService(webView.pendingAppInfo, 11);
                webView.statusListener.onStart();
            }
        } else if (label.equals("暂停")) {
            if (webView.statusListener != null && webView.pendingAppInfo != null) {
                webView.startDownloadService(webView.pendingAppInfo, 13);
            }
        } else if (label.equals("继续")) {
            if (!webView.checkNetwork()) {
                return;
            }
            if (webView.statusListener != null && webView.pendingAppInfo != null) {
                webView.startDownloadService(webView.pendingAppInfo, 12);
                webView.statusListener.onStart();
            }
        } else if (label.equals("打开")) {
            if (webView.pendingAppInfo != null) {
                AppUtils.launchApp(webView.context, webView.pendingAppInfo.getPackageName());
            }
        } else if (label.equals("安装") && webView.pendingAppInfo != null) {
            AppUtils.installApk(webView.context, webView.pendingAppInfo.getApkPath());
        }
    }

}
