/*
 * Android service that checks a remote version file, opens an update dialog when a newer version
 * code arrives, and downloads the new APK while showing progress notifications. onCreate fills the
 * shared static state (context, storage path, app name, notification manager) and only then starts
 * one background loop thread. The version reply comes back through doHttpResponse. Static methods
 * called from the dialog activities raise flags such as do_download and download_cancel, and the
 * loop reads them on its next pass, so they take effect with a delay.
 */
package com.caltedex.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Also acts as the callback target for ServiceHttpHelper, which passes the version reply to
 * doHttpResponse as an Object array.
 */
public class VersionService extends Service implements ServiceHttpInterface {
	protected static final String TAG = VersionService.class.getSimpleName();
	/**
	 * Read once when the class loads; getSDCard adds the update path resource to it.
	 */
	public final static String PATH_SDCARD = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Set in onCreate; downloadNewVersion adds the package name and ".apk" with no separator
	 * between them, so the file is stored at root + update_file_path + package + ".apk".
	 */
	public static String PATH_UPDATE = "";
	
	/**
	 * Loop condition of UpDateThread; onDestroy clears it so the thread exits at its next check.
	 */
	public static boolean isrun = true;
	/**
	 * One-shot trigger: the loop clears it before sending the request, and onDestroy sets it back
	 * so the next service start checks again.
	 */
	public static boolean is_check_new_version = true;
	/**
	 * Added to the fixed 2000 ms sleep, so each loop pass lasts about 62 s, and that is the
	 * longest wait for a flag to be picked up.
	 */
	protected long sleep_time = 1000 * 60;
	/**
	 * Written only by CheckForceUpdate when the version gap forces an update.
	 */
	public static int newVersionCode = -1;
	protected static Context mContext = null;
	protected static NotificationManager notificationManager = null;
	/**
	 * Download requests and results shared between the static callers, the loop thread and
	 * downloadNewVersion: do_download requests a start, download_ing is true while bytes are
	 * taken, and finished/success are consumed and reset by the loop.
	 */
	private static boolean do_download = false;
	private static boolean download_ing = false;
	private static boolean download_finished = false;
	private static boolean download_success = false;
	private static boolean download_cancel = false;

	public static VersionService instance = null;
	/**
	 * Ensures only one update dialog per service lifetime, even if several replies arrive.
	 */
	protected static boolean is_notified = false;
	public static String newDownloadURL = null;
	public static File newVersionFile = null;

	/**
	 * Last progress percent reported, always a multiple of 5.
	 */
	public static int downloadCount;
	private static final int notice_id = 11;

	// 字符串获取
	static String appName;

	@Override
	public void onCreate() {
		Log.d(TAG, "checkUpdate 1");
		LogUtil.d(TAG, "onCreate");
		super.onCreate();
		// These fields must be set before the thread starts, because the loop and the notification
		// methods read them.
		isrun = true;
		is_notified = false;
		mContext = this;
		instance = this;
		PATH_UPDATE = getSDCard(this);
		appName = getID(this, "app_name");

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Thread thread = new Thread(new UpDateThread());
		thread.start();
		Log.d(TAG, "checkUpdate 2");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy---------Service is closed ! ");
		super.onDestroy();
		// A pass already sleeping still runs its checks once more before the while condition sees
		// this.
		isrun = false;
		is_notified = false;
		is_check_new_version = true;
		// Removes the progress or failure notification, which both use id 11.
		notificationManager.cancelAll();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public class MyBinder extends Binder {
		public VersionService getService() {
			return VersionService.this;
		}
	}

	public void excute() {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/*
	 * 执行请求的动作
	 * 
	 * @see
	 * com.caltedex.update.ServiceHttpInterface#doHttpResponse(java.lang.Object[])
	 */
	@Override
	public void doHttpResponse(Object... param) {

		// param[2] holds the remote version code, param[3] the download URL, param[5] the release
		// text and param[1] the request id.
		int cur_version_code = VersionUtils.getVersionCode(VersionService.this);
		int new_version_code = 0;
		if (param[2] != null) {
			new_version_code = Integer.parseInt(param[2].toString());// 新的版本号
		}

		LogUtil.d(TAG, "old version info: ---cur_version_code="+ cur_version_code);
		LogUtil.d(TAG, "new version info:---new_version_code= "+ new_version_code);

		// An empty or missing id stays -1 and falls to default, so the reply is ignored;
		// sendVersionUpdateRequest sends id 0, which reaches case 0.
		int requestID = -1;
		String newVersionInfo = param[5].toString(); // 获取新版本中的信息
		if (param[1].toString() != null && !param[1].toString().equals("")) {
			requestID = Integer.parseInt(param[1].toString());
		}
		switch (requestID) {

		case 0:
			// For example, installed code 5 with remote code 7 shows the dialog, and remote code 5
			// stops the service.
			if (new_version_code > cur_version_code) {
				// 后面是URL下载地址
				newDownloadURL = param[3].toString();
				// 如果没通知
				if (!is_notified) {
					// 通知更新
					showNotification(
							appName+ getID(VersionService.this, "notification_tickerText_version"),
							appName + getID(VersionService.this, "notification_contentTitle_version"),
							appName + getID(VersionService.this, "notification_contentText_version"), newVersionInfo,param);
					is_notified = true;
				}
			} else {// 该服务已经没有用,关闭
				// Stopping runs onDestroy, which ends the loop thread and resets the check flag.
				stopService(new Intent(VersionService.this, VersionService.class));
			}
			break;

		default:
			break;

		}

	}

	private boolean CheckForceUpdate(int oldCode,int newCode){
		Log.d(TAG, "newCode=" + newCode);
		Log.d(TAG, "oldCode=" + oldCode);

		// The update is forced only when the code jumps by 100 or more: old 210, new 310 gives
		// true, and new 309 gives false.
		int d = newCode-oldCode;
		int tmpCode = 100;
		if(d >= tmpCode){
			newVersionCode = newCode;
			return true;
		}else{
			return false;
		}
	}
	// 通知显示
	private void showNotification(String tickerText, String contentTitle, String contentText,String newVersionInfo,Object[] param) {
		Intent intent = null;
		// A forced update opens DownloadDialogActivity with the URL (type 5); otherwise
		// UpdateDialogActivity asks the user (type 1).
		if(CheckForceUpdate(VersionUtils.getVersionCode(VersionService.this),Integer.parseInt(param[2].toString()))){
			LogUtil.d(TAG, "CheckVersionName == true");
			intent = new Intent(VersionService.this, DownloadDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dialog_type", 5);
			intent.putExtra("newDownloadURL", param[3].toString());
			// 只启动这个界面
		}else{
			intent = new Intent(VersionService.this, UpdateDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dialog_type", 1);
		}
		intent.putExtra("newVersionInfo", newVersionInfo);
		startActivity(intent);
	}

	// 下载完成显示
	private void showDownloadFinishNotification() {

		// Type 4 tells UpdateDialogActivity that the download succeeded.
		Intent intent = new Intent(VersionService.this, UpdateDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("dialog_type", 4);
		startActivity(intent);

	}

	// 下载进度显示
	public void showDownloadingNotification(int downloadCount) {
		Log.d(TAG, "showDownloadingNotification 11" + downloadCount);
		Notification notification = new Notification(mContext.getResources()
				.getIdentifier("icon", "drawable",
						mContext.getPackageName()), appName + getID(mContext,"notification_new_version_downloading"),System.currentTimeMillis());
		Log.d(TAG, "showDownloadingNotification  22" + notification);

		Intent intent = new Intent(VersionService.this,UpdateDialogActivity.class);
		// A tap during the download opens type 2; at 100 percent the tap opens type 0.
		if (downloadCount < 100) {
			intent.putExtra("dialog_type", 2);
		} else {
			intent.putExtra("dialog_type", 0);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// While the update dialog is on screen, the PendingIntent is cancelled so a tap on the
		// notification does not open a second dialog.
		if (UpdateDialogActivity.alertDialog != null && UpdateDialogActivity.alertDialog.isShowing()) {
			contentIntent.cancel();
		}
		Log.d(TAG, "showDownloadingNotification  33" + downloadCount);

		notification.setLatestEventInfo(mContext, appName + getID(mContext,"notification_new_version_downloading")+ downloadCount + "%", "",contentIntent);
		// Same id 11 each time, so each call replaces the previous progress text instead of adding
		// a notification.
		notificationManager.notify(11, notification);
	
		Log.d(TAG, "showDownloadingNotification  44" + downloadCount);

	}

	// 下载失败，通知
	private void showDownloadFailNotification() {
		// The failure notice plays the default sound, vibrates for 130 ms, and clears itself when
		// tapped; the tap opens type 3 so the user can retry.
		Notification notification = new Notification(mContext.getResources().getIdentifier("icon", "drawable", mContext.getPackageName()), appName + getID(VersionService.this,"notification_new_version_download_fail"),System.currentTimeMillis());

		playSound(notification);
		doVibrator();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(VersionService.this, UpdateDialogActivity.class);
		intent.putExtra("dialog_type", 3);

		PendingIntent contentIntent = PendingIntent.getActivity(VersionService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(VersionService.this, appName + getID(VersionService.this,"notification_new_version_download_fail_retry"), "",contentIntent);
		notificationManager.notify(11, notification);

	}

	// 拼凑URL用于开始请求
	private void sendVersionUpdateRequest() {
		// The file name comes from the update_file string resource; the request id 0 is the one
		// doHttpResponse handles.
		String version_update_url = new StringBuilder("https://t.update.example/data/game_version/")
				.append(getID(VersionService.this,"update_file")).toString();
		Log.d("Tag", "version_update_url "+version_update_url);
		
		ServiceHttpHelper.sendVersionRequest(VersionService.this,version_update_url, 0);
	}

	/**
	 * 获取自定义后缀
	 * 
	 * @return
	 */
	public String getCustomPostfix() {
		String packageName = getApplication().getPackageName();
		// For example "a.b.c.d" gives "_d", while "a.b.c" has only three parts and gives "".
		String[] split = packageName.split("\\.");
		if (split.length > 3) {
			return "_" + split[split.length - 1];
		}
		return "";
	}

	private void doVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(130);
	}

	private void playSound(Notification notification) {
		notification.defaults = Notification.DEFAULT_SOUND;
	}

	/**
	 * 开始下载新版本
	 */
	public static void startDownloadNewVersion() {
		// Only sets the flag; the loop starts the download on its next pass.
		do_download = true;
	}

	/**
	 * 重新启动下载新版本
	 */
	public static void restartDownloadNewVersion() {
		do_download = true;
		download_finished = false;
		download_cancel = false;
		// Deletes the old APK so the next download starts from an empty file.
		if (newVersionFile != null)
			newVersionFile.delete();

		startDownloadNewVersion();
	}

	/**
	 * 取消下载新版本
	 */
	public static void cancelDownloadNewVersion() {
		// Ignored once finished; otherwise downloadNewVersion keeps reading the stream but drops
		// the bytes, and the loop then clears the flag instead of notifying.
		if (!download_finished) {
			download_cancel = true;
			notificationManager.cancel(11);
		}
	}

	/**
	 * 是否已检测过新版本和已经通知过了
	 * 
	 */
	public static boolean isCheckAndNotificatedNewVersion() {
		if (is_notified) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 开始下载走这边
	 */
	public static void doDownloadNewVersion(String download_url) {
		// The URL must be set before the loop sees do_download, since downloadNewVersion reads it.
		newDownloadURL = download_url;
		Log.d(TAG, "newDownloadURL = " + newDownloadURL);
		do_download = true;
	}
	/**
	 * 版本更新线程
	 * 
	 */
	private class UpDateThread implements Runnable {
		public void run() {
			// In each pass the order is: check, download, then report. The download blocks this
			// thread, so its result is reported in the same pass it finishes.
			while (isrun) {
				try {
					Thread.sleep(2000);
					// 检测是否有新版本
					if (is_check_new_version) {
						is_check_new_version = false;
						LogUtil.d(TAG, "start to request new version info....!!!!!!!!!!!!!!!!!!!.."+ PATH_SDCARD);
						sendVersionUpdateRequest(); // 发送请求到此服务的方法中
					}

					// 是否需要下载新版本和重新下载
					if (do_download) {
						// Cleared before the download, so a request made during the download runs
						// another download afterwards.
						do_download = false;
						// 正在下载
						showDownloadingNotification(0);
						// 下载新版本
						download_ing = true;
						downloadNewVersion();
					}

					// 下载完成
					if (download_finished) {
						// 如果没有取消，没有取消就是通知是下载成功还是失败
						if (!download_cancel) {
							// 如果下载成功，没有成功就是失败；
							if (download_success) {
								showDownloadFinishNotification();
							}
							// 否则显示下载失败
							else {
								showDownloadFailNotification();
							}
						}
						// 否则是下载取消
						else {
							// A cancelled download gets no notice; the cancel flag is reset for
							// the next attempt.
							download_cancel = false;
						}
						download_finished = false;
						download_success = false;
					}

					Thread.sleep(sleep_time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isDownloading(){
		return download_ing;
	}

	/**
	 * 下载新版本
	 * 
	 * @return 是否下载成功
	 */
	public boolean downloadNewVersion() {
		// Runs on the loop thread; its result reaches the loop through download_finished and
		// download_success.
		downloadCount = 0;

		int update_total_size = 0;// 更新的总的大小
		long totalSize = 0; // 已经下载的总的大小
		int read_size = 0; // 每次读取的字节个数
		int p = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		showDownloadingNotification(downloadCount);
		try {
			if (newDownloadURL != null && !newDownloadURL.equals("")) {
				URL url = new URL(newDownloadURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// A zero length makes the percent division throw ArithmeticException, and the
				// catch below records the download as failed.
				update_total_size = conn.getContentLength();
				is = conn.getInputStream();

				byte[] readBuf = new byte[1024];

				File file = new File(PATH_UPDATE);
				if (file.exists() == false) {
					file.mkdirs();
				}
				LogUtil.d(TAG, file.getAbsolutePath());
				newVersionFile = new File(PATH_UPDATE + mContext.getPackageName() + ".apk");
				if (newVersionFile.exists()) {
					newVersionFile.delete();
				}
				fos = new FileOutputStream(newVersionFile);

				read_size = 0;
				while ((read_size = is.read(readBuf)) > 0) {
					// While download_ing is false, chunks are read and dropped without being
					// written.
					if (!download_ing)
						continue;
					if (!download_cancel) {
						fos.write(readBuf, 0, read_size);
						totalSize += read_size;
						// With 1,000,000 bytes in total and 260,000 read, p is 26; with
						// downloadCount 20, 26 - 5 >= 20, so it rises to 25 and the notification
						// is updated.
						p = (int) (totalSize * 100 / update_total_size);
						if (p - 5 >= downloadCount) {
							downloadCount = downloadCount + 5;
							showDownloadingNotification(downloadCount);
						}
					}
				}
				// Any written byte counts as success; the total is not compared with the content
				// length.
				if (totalSize > 0) {
					download_success = true;
				} else {
					download_success = false;
				}
				download_ing = false;
				download_finished = true;
				fos.flush();
				fos.close();
			} else {
				// This returns without setting download_finished, so the loop shows no result
				// notice.
				LogUtil.e(TAG, "the new version download url is null or blank.");
				if (is != null) {
					is.close();
					is = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				return false;
			}
		} catch (Exception e) {
			// download_success stays false here, so the loop shows the failure notice unless the
			// download was cancelled.
			totalSize = 0;
			download_ing = false;
			download_finished = true;
			e.printStackTrace();
		} finally {

			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}
				if (is != null) {
					is.close();
					is = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The loop ignores this return value and reads the flags.
		if (totalSize > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	static String getID(Context con,String str){
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		int id = con.getResources().getIdentifier(str, "string",con.getPackageName());  
		String softName = con.getResources().getString(id);  
		return softName;
	}
	
	static String getSDCard(Context con){ 
		return PATH_SDCARD+getID(con,"update_file_path");
	}
	
	/*
	 *是否去掉更新功能
	 */
	public static class RemoveUpdateUtil{
		public static final boolean REMOVE_UPDATE = false;
		public static final int UPDATE_INDEX = 2;
		/**
		 * Returns the position unchanged.
		 */
		public static int converPositionIfRemoveUpdate(int position){
			return position;
		}
	}
	
}
