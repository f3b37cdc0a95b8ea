/*
 * Background thread that rebuilds the wrapper's appStatuses JSON map, from package name to status
 * string, out of three sources. The sources are applied in order, so later writes override earlier
 * ones. APK archives under sdcard/u360/apk/ are marked DOWNLOADED first. Installed non-system
 * packages then become INSTALLED or INSTALLED_CREDIT, or stay DOWNLOADED when the archive has a
 * higher version code. Last, download-task states 4, 5 and 1 override as DOWNLOADING, PAUSE or
 * CREATED. The field is replaced before filling, so other threads may read a partial map while a
 * run is in progress.
 */
package com.qihoo.gamead.ui;

import android.content.pm.ApplicationInfo;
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

    LocalAppStatusThread(OnlineWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void run() {
        // Download tasks are read first but applied last, so their states win over archive and
        // install results.
        ArrayList tasks = DownloadDBManager.getInstance().getAllTasks();
        PackageManager packageManager = webView.context.getPackageManager();
        List packages = packageManager.getInstalledPackages(0);
        HashMap archiveVersions = new HashMap();
        // listFiles returns null when the directory is absent or unreadable, which the null check
        // below covers; ApkFileFilter decides which files count.
        File[] apkFiles = (new File("sdcard/u360/apk/")).listFiles(new ApkFileFilter(this));
        try {

            // A new object replaces the previous map, so packages no longer found in any source
            // lose their status instead of keeping an old one.
            webView.appStatuses = new JSONObject();
            if (apkFiles != null) {
                if (apkFiles.length > 0) {
                    for (int k = 0; k < apkFiles.length; k++) {
                        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFiles[k].getPath(), PackageManager.GET_ACTIVITIES);
                        if (archiveInfo != null) {
                            if (AdSession.debugEnabled) {
                                Log.w("OnlineWebView", (new StringBuilder()).append("getLocalAppStatusThread 1 : packageName : ").append(archiveInfo.packageName).append("  ").append(archiveInfo.versionCode).toString());
                            }
                            // Keeps each archive's version code so the installed-package pass can
                            // tell whether the APK on disk is newer; a later archive with the same
                            // package name overwrites the earlier entry.
                            archiveVersions.put(archiveInfo.packageName, Integer.valueOf(archiveInfo.versionCode));
                            webView.appStatuses.put(archiveInfo.packageName, "DOWNLOADED");
                        }
                    }
                }
            }
            if (packages != null) {
                if (packages.size() > 0) {
                    for (Iterator iterator = packages.iterator(); iterator.hasNext(); ) {
                        PackageInfo packageInfo = (PackageInfo) iterator.next();
                        // Packages whose flags include FLAG_SYSTEM are skipped, so preinstalled
                        // system apps never appear in the map.
                        if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != ApplicationInfo.FLAG_SYSTEM) {
                            if (archiveVersions != null) {
                                Integer integer = (Integer) archiveVersions.get(packageInfo.packageName);
                                if (integer != null) {
                                    if (AdSession.debugEnabled) {
                                        Log.w("OnlineWebView", (new StringBuilder()).append("getLocalAppStatusThread 2 : packageName : ").append(packageInfo.packageName).append("  ").append(integer.intValue()).toString());
                                    }
                                    // Example: archive version 12 against installed version 10
                                    // keeps DOWNLOADED, since an upgrade is on disk; an equal or
                                    // lower archive version falls through and the package is
                                    // reported as installed.
                                    if (integer.intValue() > packageInfo.versionCode) {
                                        webView.appStatuses.put(packageInfo.packageName, "DOWNLOADED");
                                        continue;
                                    }
                                }
                            }
                            // In SDK mode 3, a stored install record turns the status into
                            // INSTALLED_CREDIT; PackageChangeReceiver writes that record when a
                            // package is added.
                            if (AdSession.sdkMode == 3 && AppUtils.hasInstallRecord(webView.context,
                                    packageInfo.packageName)) {
                                webView.appStatuses.put(packageInfo.packageName, "INSTALLED_CREDIT");
                                continue;
                            }
                            webView.appStatuses.put(packageInfo.packageName, "INSTALLED");
                        }
                    }
                }
            }
            if (tasks != null) {
                if (tasks.size() > 0) {
                    for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
                        AppInfo appinfo = (AppInfo) iterator.next();
                        // Task statuses other than 4, 5 and 1 leave whatever the earlier passes
                        // wrote; matching ones override it, even for an installed package.
                        switch (appinfo.getDownloadStatus()) {
                            case 4:
                                webView.appStatuses.put(appinfo.getPackageName(), "DOWNLOADING");
                                break;

                            case 5:
                                webView.appStatuses.put(appinfo.getPackageName(), "PAUSE");
                                break;

                            case 1:
                                webView.appStatuses.put(appinfo.getPackageName(), "CREATED");
                                break;
                        }
                    }
                }
            }

            if (AdSession.debugEnabled) {
                Log.w("OnlineWebView", (new StringBuilder()).append("getAppStatusThread : ").append(webView.appStatuses.toString()).toString());
            }

        } catch (JSONException e) {
            // A JSON failure stops the remaining passes and leaves appStatuses partly filled.
            e.printStackTrace();
        }
    }
}
