/*
 * Static helpers shared across the package: network and storage checks, package version tests,
 * launching and installing apps, and reading device identifiers. Two private SharedPreferences
 * stores are kept here, one for config values such as the cached channel and one for install
 * records keyed by package name. The class also locates the statistics log file and prunes the
 * logged event ids, keeping only those that DownApkManager still holds as pending. Most lookups
 * catch their errors and return false, null or "" instead of throwing.
 */
package com.qihoo.gamead;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtils {

	/**
	 * Returns true as soon as any network reports connected or connecting; a missing service, a
	 * null list or any Throwable gives false.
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
	 * Any exception from looking up or starting the launch intent is swallowed, so a failed launch
	 * gives the caller no signal.
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
		} catch (Exception e) {
            
		}
	}

	/**
	 * Compares against the installed versionCode, with the package name checked without regard to
	 * case. With version 12 and installed code 12 it returns true; with version 13 it returns
	 * false. A package that is not installed gives false.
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

		if (pkgInfo != null && pkg.equalsIgnoreCase(pkgInfo.packageName)
				&& version == pkgInfo.versionCode) {
			return true;
		}

		return false;
	}

	/**
	 * True when the installed versionCode is at least the given version: asking for 10 with 12
	 * installed gives true, asking for 13 gives false. A package that is not installed gives
	 * false.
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
        // Builds a file URI from the raw path. NEW_TASK is set so the view intent can be started
        // from a context that is not an activity.
        String apkUri = "file:///" + apkPath;
        intent.setDataAndType(Uri.parse(apkUri),
                "application/vnd.android.package-archive");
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
	 * Free bytes on external storage, computed as available blocks times block size. Both values
	 * are held as long before multiplying, so 1,000,000 blocks of 4096 bytes give 4,096,000,000
	 * without int overflow.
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
	 * Resolves the channel in three steps: a value cached in the config store, then one read from
	 * the installed APK by ChannelReader, then "qch_default". A value read from the APK is cached,
	 * so later calls skip reading the file.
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
				// A channel read as "err" followed by more text is rewritten onto the default
				// prefix, so "err5" becomes "qch_default5". A bare "err" is kept as read.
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

	/**
	 * Writes the string's bytes in the platform default charset to a private app file, replacing
	 * any earlier content. Errors are printed and the stream is closed; nothing is thrown.
	 */
	public static void writeFile(Context context, String filename,String value) {
		FileOutputStream outStream = null;
		try {
           outStream=context.openFileOutput(filename,Context.MODE_PRIVATE);
           outStream.write(value.getBytes()); outStream.close();
           
           // Nulling the stream after a successful close keeps the catch block from closing it a
           // second time.
           outStream = null;
       }catch(Exception e){
           e.printStackTrace();
           try { if (outStream != null) outStream.close(); } catch (Exception ex) { }
       }
	}
	
	public static String readFile(Context context, String filename) {
		String result="";
		FileInputStream in = null;
       try{             
           in = context.openFileInput(filename);
           // The buffer is sized by available() and filled by a single read, then decoded as
           // UTF-8. Any error returns "".
           byte [] buffer = new byte[in.available()];
           in.read(buffer);
           result = new String(buffer,"UTF-8");
           in.close();
           in = null;
       }
       catch(Exception e){
           e.printStackTrace();
           try { if (in != null) in.close(); } catch (Exception ex) { }
       }
       
       return result;
	}
	
	/**
	 * Both config helpers use the private "u360_config" store. A missing key reads as null, and
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public static String getConfigValue(Context context, String key) {
		String dbName = "u360_config";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE); 
		return pre.getString(key, null);
	}
	
	public static boolean putConfigValue(Context context, String key, String value) {
		String dbName = "u360_config";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		return pre.edit().putString(key, value).commit();
	}

	/**
	 * Install records live in their own "u360_installs" store, keyed by package name with a status
	 * string as the value. Only the presence of the key is checked here.
	 */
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
	 * Deletes the package's record whatever status it holds; commit reports whether the write
	 * succeeded.
	 */
	public static boolean removeInstallRecord(Context context, String packageName, String status) {
		String dbName = "u360_installs";
		SharedPreferences pre = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        return pre.edit().remove(packageName).commit();
	}

	public static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Reads the app's own manifest meta-data and turns the value into a string, so a
			// numeric entry comes back as its decimal text. A missing bundle, a missing key or a
			// failed lookup gives null.
			return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An app id of the open platform is a number.
	 */
	public static boolean isValidAppId(String appId) {
		return appId != null && appId.matches("[0-9]+");
	}

	/**
	 * The activity's class name; "" when the context is not an activity.
	 */
	public static String getActivityName(Context context) {
		return context instanceof Activity ? context.getClass().getName() : "";
	}

	/**
	 * The package of the app in the foreground; "" when it cannot be told.
	 */
	public static String getTopAppPackage(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Looks only at the most recent running task and takes the package of its top
			// activity. Any exception is logged and "" is returned.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getPackageName();
			}
		} catch (Exception e) {
			LogUtil.warn("getTopAppPackage", e);
		}
		return "";
	}

	public static String getImei(Context context) {
		try {
			// Any exception gives "", and a null id is also mapped to "", so callers never see
			// null.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			// Gets the Wi-Fi service through the application context; a null address or any
			// exception yields "".
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The statistics log that LogSendThread uploads, one JSON event a line.
	 */
	public static String getLogFilePath(Context context) {
		return new File(context.getFilesDir(), "u360_stat.log").getPath();
	}

	public static boolean hasLogFile(Context context) {
		// A missing log and an empty log both count as absent, since File.length() is 0 for a file
		// that does not exist.
		return new File(getLogFilePath(context)).length() > 0;
	}

	/**
	 * The whole file as UTF-8 text; "" when it cannot be read.
	 */
	public static String readFile(String path) {
		try {
			// Copies through a 4 KB buffer until end of stream, so the whole file is read whatever
			// its size. Any failure gives "".
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Makes the log's folder; a log file that is already there waits for its upload.
	 */
	public static void prepareLogs(Context context) {
		new File(getLogFilePath(context)).getParentFile().mkdirs();
	}

	/**
	 * Forgets the events the uploaded log held, but for those still queued: they stay uploaded.
	 */
	public static void clearLogs(Context context) {
		// Collects the ids of the events DownApkManager still holds as pending, then keeps only
		// those ids in PrefsHelper.loggedIds. For example, logged ids {1,2,3} with pending ids {2}
		// leave {2}. A null pending list leaves the set of kept ids empty, so every logged id is
		// dropped.
		Set<Integer> queued = new HashSet<Integer>();
		List events = DownApkManager.pendingEvents;
		for (int i = 0; events != null && i < events.size(); i++) {
			// Every pending entry must be an EventTask, or the cast throws.
			queued.add(((EventTask) events.get(i)).id);
		}
		PrefsHelper.loggedIds.retainAll(queued);
	}

	/**
	 * Text for the log: a server reply (ResponseData) as its body, "" when it failed; anything
	 * else as it reads.
	 */
	public static String describe(Object o) {
		if (o instanceof ResponseData) {
			ResponseData r = (ResponseData) o;
			try {
				// Decodes the reply body as UTF-8; a null body or a decoding failure gives "".
				return r.data == null ? "" : new String(r.data, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
		// Other objects go through String.valueOf, so null becomes "null".
		return String.valueOf(o);
	}
}
