package com.qihoo.gamead.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AppInfo;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.download.DownloadDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LocalAppStatusThread extends Thread {
    final OnlineWebView webView;

    LocalAppStatusThread(OnlineWebView onlinewebview) {
        super();
        webView = onlinewebview;
    }

    @Override
    public void run() {
        ArrayList arraylist = DownloadDBManager.getInstance().getAllTasks();
        PackageManager packagemanager = webView.context.getPackageManager();
        List list = packagemanager.getInstalledPackages(0);
        HashMap hashmap = new HashMap();
        File[] afile = (new File("sdcard/u360/apk/")).listFiles(new ApkFileFilter(this));
        try {

            webView.appStatuses = new JSONObject();
            if (afile != null) {
                int i = afile.length;
                if (i > 0) {
                    int j = afile.length;
                    for (int k = 0; k < j; k++) {
                        PackageInfo packageinfo2 = packagemanager.getPackageArchiveInfo(afile[k].getPath(), 1);
                        if (packageinfo2 != null) {
                            if (AdSession.debugEnabled) {
                                Log.w("OnlineWebView", (new StringBuilder()).append("getLocalAppStatusThread 1 : packageName : ").append(packageinfo2.packageName).append("  ").append(packageinfo2.versionCode).toString());
                            }
                            hashmap.put(packageinfo2.packageName, Integer.valueOf(packageinfo2.versionCode));
                            webView.appStatuses.put(packageinfo2.packageName, "DOWNLOADED");
                        }
                    }
                }
            }
            if (list != null) {
                int l = list.size();
                if (l > 0) {
                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        PackageInfo packageinfo1 = (PackageInfo) iterator.next();
                        if ((1 & packageinfo1.applicationInfo.flags) != 1) {
                            if (hashmap != null) {
                                Integer integer = (Integer) hashmap.get(packageinfo1.packageName);
                                if (integer != null) {
                                    if (AdSession.debugEnabled) {
                                        Log.w("OnlineWebView", (new StringBuilder()).append("getLocalAppStatusThread 2 : packageName : ").append(packageinfo1.packageName).append("  ").append(integer.intValue()).toString());
                                    }
                                    if (integer.intValue() > packageinfo1.versionCode) {
                                        webView.appStatuses.put(packageinfo1.packageName, "DOWNLOADED");
                                        continue;
                                    }
                                }
                            }
                            if (AdSession.sdkMode == 3 && AppUtils.hasInstallRecord(webView.context,
                                    packageinfo1.packageName)) {
                                webView.appStatuses.put(packageinfo1.packageName, "INSTALLED_CREDIT");
                                continue;
                            }
                            webView.appStatuses.put(packageinfo1.packageName, "INSTALLED");
                        }
                    }
                }
            }
            if (arraylist != null) {
                int i1 = arraylist.size();
                if (i1 > 0) {
                    for (Iterator iterator1 = arraylist.iterator(); iterator1.hasNext(); ) {
                        AppInfo appinfo = (AppInfo) iterator1.next();
                        switch (((AppInfo) (appinfo)).getDownloadStatus()) {
                            case 4: // '\004'
                                webView.appStatuses.put(appinfo.getPackageName(), "DOWNLOADING");
                                break;

                            case 5: // '\005'
                                webView.appStatuses.put(appinfo.getPackageName(), "PAUSE");
                                break;

                            case 1: // '\001'
                                webView.appStatuses.put(appinfo.getPackageName(), "CREATED");
                                break;
                        }
                    }
                }
            }

            if (AdSession.debugEnabled) {
                Log.w("OnlineWebView", (new StringBuilder()).append("getAppStatusThread : ").append(webView.appStatuses.toString()).toString());
            }

        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }
}
