/*
 * Looks up one installed app by package name and fills a QAppInfo with its label, version code,
 * version name and APK file size. It scans the apps the package manager reports, keeps
 * user-installed or updated system apps, and stops at the first match. Any exception or error,
 * including an unset application context, is logged and whatever was filled so far is returned, so
 * callers get empty fields instead of a throw.
 */
package com.qihoo.gamead.event;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.LogUtil;

import java.io.File;
import java.util.List;

public class QEventHelper {
	
	private static String logTag = "QEventHelper";

	public static QAppInfo getAppInfo(String packName) {
		
		QAppInfo appInfo = new QAppInfo();
		try {
			PackageManager pm = AdSession.appContext.getPackageManager();
	        List<ApplicationInfo> list = pm.getInstalledApplications(
	        		PackageManager.GET_UNINSTALLED_PACKAGES);
	        
	        if(list != null) {
	            for(ApplicationInfo app : list){
	            	// only user-installed apps and updated system apps are considered
	            	boolean bFlag = false;
	        		// An updated system app passes even though FLAG_SYSTEM is set; any other app
	        		// passes only without FLAG_SYSTEM.
	        		if((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
	        			bFlag = true;
	        		} else if((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
	        			bFlag = true;
	        		}
	        		
	        		if(bFlag) {
	
	                	if(app.packageName.equals(packName)) {
			                String packageInfo = app.publicSourceDir;
			                Integer apksize = Integer.valueOf((int) (new File(packageInfo)).length());
				            appInfo.appName = app.loadLabel(pm).toString();
				            appInfo.packageName = app.packageName;
				            appInfo.versionCode = pm.getPackageInfo(app.packageName, 0).versionCode + "";
				            appInfo.versionName = pm.getPackageInfo(app.packageName, 0).versionName;
				            appInfo.appSize = apksize.toString();
					        appInfo.logInfo(logTag);
					        break;
	                	}
	        		}
	            }
	        }
	        
		} catch(Exception e) {
			LogUtil.error(logTag, e);
		} catch(Error e) {
			LogUtil.error(logTag, e);
		}
	
        return appInfo;
	}
}
