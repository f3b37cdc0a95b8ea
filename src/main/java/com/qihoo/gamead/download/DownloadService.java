package com.qihoo.gamead.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.gamead.AdStats;
import com.qihoo.gamead.AppInfo;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.event.QEventService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the wall's apps one at a time. Started with an "appInfo" (or a "packageName") and an
 * "op": 11 start, 12 resume, 13 pause, 15 retry, 20 installed. A task's status is 1 waiting,
 * 4 downloading, 5 paused, 6 failed (can be retried), 7 failed, 9 downloaded; each change is
 * broadcast with the package name, and each progress step of a download as 3.
 */
public class DownloadService extends Service {
	public static final String ACTION_STATUS = "cn.u360.lightapp.DOWNLOAD_STATUS_CHANAGED";

	private DownloadDBManager db;
	private DownloadHandler handler;
	private NotificationManager notificationManager;
	/**
	 * Set together with current in startNext; current being non-null is what marks a download as
	 * running.
	 */
	private ApkDownloadTask task;
	private AppInfo current;

	@Override
	public void onCreate() {
		super.onCreate();
		db = DownloadDBManager.getInstance();
		db.init(this);
		handler = new DownloadHandler(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		AppInfo info = (AppInfo) intent.getSerializableExtra("appInfo");
		// The package in the appInfo extra takes precedence over the packageName extra.
		String packageName = info != null ? info.getPackageName() : intent.getStringExtra("packageName");
		if (TextUtils.isEmpty(packageName)) {
			return START_NOT_STICKY;
		}
		AppInfo known = db.getTask(packageName);
		int progress = known == null ? 0 : known.getDownloadProgress();
		switch (intent.getIntExtra("op", 0)) {
		case 11:
			if (info != null) {
				info.setDownloadStatus(1);
				// This returns false when a row of the same version and size already exists.
				if (db.addDownloadTask(info)) {
					sendStatus(packageName, 1);
					sendEvent("360ad_down_start", info);
				} else if (known != null && known.getDownloadStatus() != 1 && known.getDownloadStatus() != 4) {
					db.updateTaskStatus(packageName, 1, progress); // paused, failed or gone: it waits again
					sendStatus(packageName, 1);
				}
			}
			break;
		case 12:
		case 15:
			if (known != null) {
				// Resume and retry re-queue the task at its saved progress, and the download
				// itself picks up from the temp file length.
				db.updateTaskStatus(packageName, 1, progress);
				sendStatus(packageName, 1);
			}
			break;
		case 13:
			// Only the running task is stopped; its loop ends and its result posts nothing because
			// it is cancelled.
			if (current != null && current.getPackageName().equals(packageName)) {
				task.stopDownload();
				progress = current.getDownloadProgress();
				current = null;
			}
			if (known != null) {
				db.updateTaskStatus(packageName, 5, progress);
				sendStatus(packageName, 5);
			}
			// The progress notification uses the package name's hash as its id, and the install
			// notification uses hash + 1.
			notificationManager.cancel(packageName.hashCode());
			break;
		case 20:
			db.deleteTask(packageName);
			cancelInstallNotification(packageName);
			AppInfo installed = new AppInfo();
			installed.setPackageName(packageName);
			// A throwaway AppInfo carrying only the package name, used to find the APK path to
			// delete.
			new File(installed.getApkPath()).delete();
			break;
		}
		// Every command, handled or not, ends by trying to start the next waiting task.
		startNext();
		return START_NOT_STICKY;
	}

	/** Starts the oldest waiting task, unless one is downloading. */
	private void startNext() {
		if (current != null) {
			return;
		}
		current = db.getNextSameStatusTask(1);
		if (current == null) {
			return;
		}
		// Marked 4 before the task starts, so a later startNext cannot pick the same row again.
		db.updateTaskStatus(current.getPackageName(), 4, current.getDownloadProgress());
		sendStatus(current.getPackageName(), 4);
		new IconDownloadThread(current, handler).start();
		task = new ApkDownloadTask(this, current, handler);
		task.execute();
	}

	/**
	 * Applies only to the running task; the stored status stays 4 while the broadcast uses 3.
	 */
	void updateProgress(int progress) {
		if (current == null) {
			return;
		}
		current.setDownloadProgress(progress);
		db.updateTaskStatus(current.getPackageName(), 4, progress);
		sendStatus(current.getPackageName(), 3);
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载 " + current.getSoftName()).setContentText(progress + "%")
				.setProgress(100, progress, false).setOngoing(true);
		notificationManager.notify(current.getPackageName().hashCode(), builder.getNotification());
	}

	void onDownloadSuccess(AppInfo info) {
		db.updateTaskStatus(info.getPackageName(), 9, 100);
		notificationManager.cancel(info.getPackageName().hashCode());
		showInstallNotification(info);
		sendStatus(info.getPackageName(), 9);
		sendEvent("360ad_down_finish", info);
		finishCurrent(info);
	}

	/**
	 * 6 shows a toast and can be re-queued with op 15; 7 fails without a toast.
	 */
	void onDownloadFailed(AppInfo info, boolean retryable) {
		int status = retryable ? 6 : 7;
		db.updateTaskStatus(info.getPackageName(), status, info.getDownloadProgress());
		notificationManager.cancel(info.getPackageName().hashCode());
		if (retryable) {
			AppUtils.showToast(this, String.format("\"%s\"下载失败，请稍后重试", info.getSoftName()));
		}
		sendStatus(info.getPackageName(), status);
		sendEvent("360ad_down_fail", info);
		finishCurrent(info);
	}

	/**
	 * Takes down the app's "to install" notification; a downloaded app's is shown again, so that
	 * it picks up a newly fetched icon.
	 */
	void cancelInstallNotification(String packageName) {
		notificationManager.cancel(packageName.hashCode() + 1);
		AppInfo info = db.getTask(packageName);
		if (info != null && info.getDownloadStatus() == 9) {
			showInstallNotification(info);
		}
	}

	private void showInstallNotification(AppInfo info) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.parse("file:///" + info.getApkPath()), "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(info.getSoftName())
				.setContentText("下载成功，点此安装").setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
		// A large icon is set only if the logo file has already been fetched.
		if (new File(info.getLogoPath()).exists()) {
			builder.setLargeIcon(android.graphics.BitmapFactory.decodeFile(info.getLogoPath()));
		}
		notificationManager.notify(info.getPackageName().hashCode() + 1, builder.getNotification());
	}

	/**
	 * A result for a task other than current leaves current unchanged, but still tries to start
	 * the next task.
	 */
	private void finishCurrent(AppInfo info) {
		if (current != null && current.getPackageName().equals(info.getPackageName())) {
			current = null;
		}
		startNext();
	}

	private void sendStatus(String packageName, int status) {
		Intent intent = new Intent(ACTION_STATUS);
		intent.putExtra("packageName", packageName);
		intent.putExtra("downloadStatus", status);
		sendBroadcast(intent);
	}

	/** The download event, with the parameters that DownApkManager records. */
	private void sendEvent(String eventName, AppInfo info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("packName", info.getPackageName());
		params.put("cvc", String.valueOf(info.getVersionCode()));
		params.put("cvn", info.getVersionName());
		params.put("appSize", String.valueOf(info.getSize()));
		params.put("credit", String.valueOf(info.getCredit()));
		AdStats.sendEvent(this, eventName, params);
		QEventService.sendDownloadEvent(this, eventName, info.getPackageName(), String.valueOf(info.getCredit()));
	}

	/** The app's APK is downloaded whole. */
	public static boolean isApkValid(Context context, AppInfo info) {
		// A size mismatch, including a partial file, counts as not downloaded.
		File apk = new File(info.getApkPath());
		return apk.exists() && info.isSizeMatch(apk.length());
	}
}
