/*
 * Downloads the apk described by an AppInfo on a background thread and reports back through a
 * Handler. The file is written to a temp path, resumed with an HTTP Range request when a partial
 * temp file exists, and renamed to the apk path once its length passes AppInfo.isSizeMatch. Up to
 * five attempts run, with a growing pause between them. Progress goes out as message 4, success as
 * message 9, and failure as message 8 with arg1 0 for low storage or 1 otherwise. stopDownload
 * sets a flag that both the worker loops and the UI callbacks poll.
 */
package com.qihoo.gamead.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AppInfo;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
	private Context context = null;
	private Handler handler = null;

	private AppInfo softInfo = null;
	/**
	 * Set by stopDownload and polled by the read loop, the retry loop and both callbacks; once
	 * true, no further progress or result message is sent.
	 */
	private boolean cancelled = false;
	/**
	 * Set on the worker thread and read in onPostExecute, so a storage shortage is reported with
	 * arg1 0 rather than the generic 1.
	 */
	private boolean spaceInsufficient = false;
	/**
	 * Last percentage delivered to the handler; updated in onProgressUpdate and read by the read
	 * loop to throttle updates.
	 */
	private int lastProgress = 0;

	public ApkDownloadTask(Context ctx, AppInfo softInfo, Handler handler) {
		this.context = ctx;
		this.handler = handler;
		this.softInfo = softInfo;
		this.cancelled = false;
		this.lastProgress = 0;
	}

	@Override
	protected String doInBackground(String... params) {
		long apkSize = softInfo.getSize();
		if (AdSession.debugEnabled)
			Log.e("DownloadTask", "startNewTask =========== ");

		// Returning null here is reported as failure with arg1 1; the zero-size check also keeps
		// the percentage math below from dividing by zero.
		if (TextUtils.isEmpty(softInfo.getDownloadUrl()) || apkSize == 0) {
			return null;
		}
		File dirApk = new File("sdcard/u360/apk/");
		if (!dirApk.exists()) {
			dirApk.mkdirs();
		}

		String apkFilePath = softInfo.getApkPath();
		File apkFile = new File(apkFilePath);
		if (AdSession.debugEnabled)
			LogUtil.debug("DownloadTask", "apkFilePath = " + apkFilePath);
		// An apk that DownloadService.isApkValid already accepts is returned as a success without
		// any download.
		if (DownloadService.isApkValid(context, softInfo)) {
			return apkFilePath;
		}
		// keep a 5 MB reserve beyond the apk size
		if (AppUtils.getAvailableStorage() <= apkSize + 5 * 1024 * 1024) {
			// For example, a 10 MB apk proceeds only when more than 15 MB is reported free.
			spaceInsufficient = true;
			return null;
		}

		String tmpFilePath = softInfo.getTempFilePath();
		File tmpFile = new File(tmpFilePath);
		if (AdSession.debugEnabled)
			LogUtil.debug("DownloadTask", "tempFilePath = " + tmpFilePath);
		int retry = 5;
		// Each pass reconnects and continues from whatever the temp file already holds.
		while (!cancelled && (retry > 0)) {
			DataInputStream dis = null;
			FileOutputStream fos = null;
			try {
				boolean resume = false;
				long fileLength = tmpFile.length();
				int currProgress = 0;
				HttpURLConnection conn = null;
				URL url = null;
				final int PackLength = 1024 * 30;
				byte[] byteData = new byte[PackLength];
				int n = 0;
				if (tmpFile.exists() && fileLength > 0) {
					resume = true;
					// Example: 3,000,000 of 10,000,000 bytes gives 30; the clamp keeps an
					// oversized temp file at 100.
					currProgress = (int) (fileLength * 100 / apkSize);
					if (currProgress < 0) {
						currProgress = 0;
					} else if (currProgress > 100) {
						currProgress = 100;
					}
				}
				if (AdSession.debugEnabled)
					LogUtil.debug("DownloadTask", "currProgress = " + currProgress + "  fileLength : " + fileLength + "  apkSize = " + apkSize);
				publishProgress(currProgress);
				url = new URL(softInfo.getDownloadUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(20 * 1000);
				conn.setRequestMethod("GET");
				// Asks the server for the bytes after those already on disk, for example
				// "bytes=3000000-".
				if (resume) {
					String strRange = "bytes=" + fileLength + "-";
					conn.setRequestProperty("Range", strRange);
				}
				dis = new DataInputStream(conn.getInputStream());
				// a server that ignores the range sends the whole file: start it over
				if (resume && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					resume = false;
					fileLength = 0;
				}
				// Appends when resuming and truncates otherwise, so a full response overwrites a
				// stale partial file.
				fos = new FileOutputStream(tmpFile, resume);

				while (!cancelled && (n = dis.read(byteData, 0, PackLength)) != -1) {
					fos.write(byteData, 0, n);
					fileLength += n;
					int updateProgress = (int) (fileLength * 100 / apkSize);
					// This throttles updates: with lastProgress at 30, the next message goes out
					// only at 34 or above.
					if (updateProgress > lastProgress + 3) {
						publishProgress(updateProgress);
					}
				}
				dis.close();
				dis = null;
				fos.close();
				fos = null;
				System.gc();
			}
			catch (Exception ec) {
				// A failure ends this attempt but still falls through to the size check, so the
				// bytes written so far are resumed on the next pass.
				ec.printStackTrace();
				try {
					if (dis != null) dis.close();
					if (fos != null) fos.close();
				} catch (Exception e) {
				}
			}

			if (softInfo.isSizeMatch(tmpFile.length())) {
				// A matching size is the only success test; the temp file becomes the apk path
				// returned to onPostExecute.
				tmpFile.renameTo(apkFile);
				return apkFilePath;
			} else {
				retry--;
				if (AdSession.debugEnabled)
					Log.w("DownloadTask", "retry =========== " + (5 - retry));
				try {
					// Pauses grow quadratically: 1, 4, 9, 16 and 25 seconds after the first
					// through fifth failures.
					Thread.sleep(((5 - retry) * (5 - retry)) * 1000);
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Low storage is reported even if the task was cancelled, because this check comes before
		// the cancel check.
		if (spaceInsufficient) {
			AppUtils.showToast(context, "下载失败，SD卡存储空间不足");
			spaceInsufficient = false;
			Message msg = handler.obtainMessage(8);
			msg.obj = softInfo;
			msg.arg1 = 0;
			handler.sendMessage(msg);
			return;
		}
		if (cancelled) {
			return;
		}
		// Success needs a returned path whose file exists; a null result also lands in the failure
		// branch.
		if (!TextUtils.isEmpty(result) && (new File(result)).exists()) {
			Message msg = handler.obtainMessage(9);
			msg.obj = softInfo;
			handler.sendMessage(msg);
			result = null;
		} else {
			Message msg = handler.obtainMessage(8);
			msg.obj = softInfo;
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (cancelled) {
			return;
		}
		Message msg = handler.obtainMessage(4);
		msg.arg1 = values[0];
		// Recorded here on the UI thread so the worker's throttle compares against the value
		// actually sent.
		lastProgress = values[0];
		handler.sendMessage(msg);
		softInfo.setDownloadProgress(lastProgress);
	}

	public void stopDownload() {
		cancelled = true;
	}

	public String getPackageName() {
		return softInfo.getPackageName();
	}
}
