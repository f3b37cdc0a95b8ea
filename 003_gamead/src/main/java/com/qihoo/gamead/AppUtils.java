package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppUtils {

	/**
	 * Returns true if any interface is connected or connecting; any exception, including a missing
	 * service, yields false.
	 */
	public static boolean isNetworkAvailable(Context activity) {
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;

			NetworkInfo[] net_info = cm.getAllNetworkInfo();
			if (net_info == null)
				return false;

			for (NetworkInfo item : net_info) {
				if (item.isConnectedOrConnecting())
					return true;
			}
		} catch (Throwable e) {
			return false;
		}

		return false;
	}

	/**
	 * Any failure is swallowed, including a null launch intent when the package has no launcher
	 * activity.
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
		} catch (Exception e) {
            
		}
	}

	/**
	 * True only when the package is installed and its versionCode matches exactly; an uninstalled
	 * package yields false.
	 */
	public static boolean isPackageVersionEqual(
			Context context, String pkg, long version) {
		PackageManager manager = context.getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = manager.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pkgInfo = null;
		}

		// The version is compared as long against the int versionCode, so values above the int
		// range never match.
		if (pkgInfo != null && pkg.equalsIgnoreCase(pkgInfo.packageName)
				&& version == pkgInfo.versionCode) {
			return true;
		}

		return false;
	}

	/**
	 * True when the installed versionCode is greater than or equal to version; an uninstalled
	 * package yields false.
	 */
	public static boolean isPackageVersionAtLeast(
			Context context, String pkg, long version) {
		PackageManager manager = context.getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = manager.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pkgInfo = null;
		}

		if (pkgInfo != null && pkg.equalsIgnoreCase(pkgInfo.packageName)
				&& version <= pkgInfo.versionCode) {
			return true;
		}

		return false;
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        String localArtifact = "file:///" + apkPath;
        intent.setDataAndType(Uri.parse(localArtifact),
                "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}

	public static boolean isSdCardMounted() {
		String status = android.os.Environment.getExternalStorageState();

		if (android.os.Environment.MEDIA_MOUNTED.equals(status))
			return true;
		else
			return false;
	}

	/**
	 * Free bytes on external storage, computed as available blocks times block size, for example
	 * 1000 blocks of 4096 bytes gives 4096000.
	 */
	public static long getAvailableStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The cached config value comes first; otherwise the channel is read from the installed APK
	 * and cached; otherwise qch_default is returned.
	 */
	public static String getApkChannel(Context context) {
		
		String apkChannel = AppUtils.getConfigValue(context, "apk_channel");
		LogUtil.debug("getApkChannel", "loadApkChannel=" + apkChannel);
		if(!TextUtils.isEmpty(apkChannel))
			return apkChannel;
		
		String srcApk = context.getApplicationInfo().sourceDir;
		if(!TextUtils.isEmpty(srcApk)) {
			apkChannel = ChannelReader.readChannel(srcApk);
			if(!TextUtils.isEmpty(apkChannel)) {
				String errTag = "err";
				// A value like "err12" becomes "qch_default12"; a bare "err" is kept unchanged.
				if(apkChannel.startsWith(errTag) && apkChannel.length() > errTag.length())
					apkChannel = "qch_" + "default" + apkChannel.substring(errTag.length());
				if(!TextUtils.isEmpty(apkChannel)) {
					AppUtils.putConfigValue(context, "apk_channel", apkChannel);
					LogUtil.debug("getApkChannel", "saveApkChannel=" + apkChannel);
					return apkChannel;
				}
			}
		}
		
		return "qch_default";
	}

	public static void writeFile(Context context, String filename,String value) {
		try {
           // MODE_PRIVATE overwrites any existing file of the same name; errors are only printed.
           FileOutputStream outStream=context.openFileOutput(filename,Context.MODE_PRIVATE);
           outStream.write(value.getBytes()); outStream.close();
           
           outStream = null;
       }catch(Exception e){
           e.printStackTrace();
       }
	}
	
	public static String readFile(Context context, String filename) {
		String result="";
       try{             
           FileInputStream in = context.openFileInput(filename);
           // The whole file is read in one call sized by available(); on any error an empty string
           // is returned.
           byte [] buffer = new byte[in.available()];
           in.read(buffer);
           result = new String(buffer,"UTF-8");
           in.close();
           in = null;
       }
       catch(Exception e){
           e.printStackTrace();
       }
       
       return result;
	}
	
	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getConfigValue(Context context, String key) {
		String dbName = "u360_config";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE); 
		return pre.getString(key, null);
	}
	
	public static boolean putConfigValue(Context context, String key, String value) {
		String dbName = "u360_config";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return pre.edit().putString(key, value).commit();
	}

	public static boolean hasInstallRecord(Context context, String packageName) {
		String dbName = "u360_installs";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		return pre.contains(packageName);
	}

	public static boolean putInstallRecord(Context context, String packageName, String status) {
		String dbName = "u360_installs";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        return pre.edit().putString(packageName, status).commit();
	}

	/**
	 * The status argument is not used; the key is removed whatever its value.
	 */
	public static boolean removeInstallRecord(Context context, String packageName, String status) {
		String dbName = "u360_installs";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        return pre.edit().remove(packageName).commit();
	}
}
