/*
 * Drives the new-version update dialogs. onCreate reads the download URL, dialog type and version
 * text from the Intent, and onResume shows the matching dialog. Confirming a forced update starts
 * DownloadFilesTask, which streams the APK to disk and advances a progress dialog. When the task
 * ends it switches to the finished (6) or failed (7) prompt, and the install button opens the file
 * with a package installer. Download state is held in static fields, so a new instance of the
 * activity can show progress for a download that is still running.
 */
package com.caltedex.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialogActivity extends BaseActivity {
	private final String TAG = "DownloadDialogActivity";
	/**
	 * Holds -1 until it is read from the Intent. 5 is the forced-update prompt, 6 means the
	 * download finished, and 7 means the download failed.
	 */
	private int dialog_type = -1;// 对话框类型
	private DialogInterface.OnClickListener ok_event_install = null;
	private DialogInterface.OnClickListener ok_event_cancel_install = null;
	private DialogInterface.OnClickListener ok_event_update_force = null;
	private DialogInterface.OnClickListener cancel_event_update_force = null;
	private DialogInterface.OnClickListener ok_event_download_exception = null;

	/**
	 * Set in onCreate from VersionService.getSDCard. The package name plus ".apk" is appended
	 * directly to this path to name the APK file.
	 */
	public static String PATH_UPDATE = "";
	/**
	 * Written by the download task and read by the install button. It is static, so it outlives
	 * the activity instance.
	 */
	public static File newVersionFile = null;
	private String newVersionInfo = null;
	/**
	 * Static, so the download task always updates the dialog that the latest instance created in
	 * onCreate.
	 */
	public static ProgressDialog progressDialog;
	// 下载更新路径+文件名
	String newDownloadURL = null;
	// 标识当前状态下是开始下载还是正在下载
	static boolean isDownLoading = false;
	/**
	 * Last progress value shown, in steps of 5, used by showProgressDialog to restore the bar.
	 */
	static int percent = 0;
	
	/**
	 * The alert dialog currently built; it is dismissed in onPause and when progress is shown.
	 */
	private static AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PATH_UPDATE = VersionService.getSDCard(this);

		// Each new instance starts at -1, so this block runs once per instance and takes its setup
		// from the Intent.
		if (dialog_type == -1) {
			if (getIntent().getStringExtra("newDownloadURL") != null) {
				newDownloadURL = getIntent().getStringExtra("newDownloadURL");
			}

			// If the extra is missing, the value stays -1 and onResume shows no dialog.
			dialog_type = getIntent().getIntExtra("dialog_type", -1);
			newVersionInfo = getIntent().getStringExtra("newVersionInfo");
			LogUtil.d(TAG, "------msg_type ="+ String.valueOf(dialog_type));

			initEvent();

			// Replaces the static dialog with one tied to this instance, so a running download
			// reports progress to the visible activity.
			progressDialog = new ProgressDialog(DownloadDialogActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("正在下载新版本");
			progressDialog.setCancelable(false);
			progressDialog.setProgress(100);
		}
		LogUtil.d(TAG, "------DownloadDialogActivity-------onCreate --- --------");
	}
	// 点击返回键，直接关闭当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without stopping VersionService or the task. The task keeps running, and
		// its result prompt is skipped because showDialogWithOneButton checks isFinishing().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.d(TAG, "--DownloadDialogActivity  ---- ---dialog_type -- -- "
						+ dialog_type);
		// isDownLoading is static, so an instance resumed mid-download shows progress instead of
		// the prompt again.
		if (isDownLoading) {
			showProgressDialog();
		} else {
			if (dialog_type == 5) {
				showDialogWithOneButton("检测到新版本：\n\n" + newVersionInfo + "\n\n请升级后继续使用！",
						ok_event_update_force, cancel_event_update_force);
			} else if (dialog_type == 6) {
				showDialogWithOneButton(VersionService.getID(this, "dialog_download_finish"),
						ok_event_install, ok_event_cancel_install);
			} else if (dialog_type == 7) {
				showDialogWithOneButton(VersionService.getID(this, "dialog_download_exception"),
						ok_event_download_exception, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Both dialogs close on pause; onResume rebuilds the right one from dialog_type and
		// isDownLoading.
		if (dialog != null) {
			dialog.dismiss();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void initEvent() {
		ok_event_install = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				stopService(new Intent(DownloadDialogActivity.this,VersionService.class));

				Uri uri = null;
				// If no file was downloaded in this process, the dialog closes but the activity
				// stays open.
				if (newVersionFile == null) {
					return;
				}
				uri = Uri.fromFile(newVersionFile);

				// 调用系统终端安装更新APK
				Intent install_intent = new Intent( Intent.ACTION_VIEW);
				install_intent.setDataAndType(uri,	"application/vnd.android.package-archive");
				
				// NEW_TASK lets the installer start in its own task.
				install_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install_intent.addCategory(Intent.CATEGORY_DEFAULT);
				install_intent.setComponent(new ComponentName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity"));
				install_intent.setDataAndType(uri,"application/vnd.android.package-archive");
				// 没有这个安装界面时交给系统选择安装程序
				ActivityInfo installer = install_intent.resolveActivityInfo(getPackageManager(), 0);
				if (installer == null || !installer.exported) {
					install_intent.setComponent(null);
				}
				startActivity(install_intent);
				DownloadDialogActivity.this.finish();
			}
		};

		ok_event_cancel_install = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				stopService(new Intent(DownloadDialogActivity.this,
						VersionService.class));

				DownloadDialogActivity.this.finish();
			}
		};

		ok_event_download_exception = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				stopService(new Intent(DownloadDialogActivity.this,
						VersionService.class));

				DownloadDialogActivity.this.finish();
			}
		};

		ok_event_update_force = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The flag is set before the task starts, so a pause and resume during the
				// download reopens progress, not the prompt.
				isDownLoading = true;

				showProgressDialog();

				// A null or empty newDownloadURL makes the task report failure without connecting.
				new DownloadFilesTask().execute(newDownloadURL);
			}
		};

		cancel_event_update_force = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				stopService(new Intent(DownloadDialogActivity.this,
						VersionService.class));
				DownloadDialogActivity.this.finish();
			}
		};
	}

	void showProgressDialog() {
		if (progressDialog != null)
		{
			progressDialog.show();
			// The progress is set after show so the bar returns to the last saved percent.
			progressDialog.setProgress(percent);
			// Drops the prompt so only the progress dialog is visible.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	private void showDialogWithOneButton(String msg,
			DialogInterface.OnClickListener ok_event,
			DialogInterface.OnClickListener cancel_event) {
		// 界面已关闭（如下载中按了返回键），不再弹框
		if (isFinishing()) {
			return;
		}

		// Only type 5 gets a cancel button; the other types get only the confirm button. None of
		// the dialogs can be cancelled by touching outside them.
		if (dialog_type == 5) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(VersionService.getID(this, "app_name"))
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(VersionService.getID(this, "dialog_btn_confirm"),
							ok_event)
					.setNegativeButton(VersionService.getID(this, "dialog_btn_cancel"),
							cancel_event).create();
		} else if (dialog_type == 6) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(VersionService.getID(this, "app_name"))
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(VersionService.getID(this, "dialog_btn_confirm"),
							ok_event).create();
		} else {
			dialog = new AlertDialog.Builder(this)
					.setTitle(VersionService.getID(this, "app_name"))
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(VersionService.getID(this, "dialog_btn_confirm"),
							ok_event).create();
		}

		dialog.show();
	}

	void showDownloadFinishNotification() {
		// Called from onPostExecute. Storing type 6 lets onResume rebuild the same prompt after a
		// pause.
		dialog_type = 6;

		isDownLoading = false;

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		showDialogWithOneButton(VersionService.getID(this, "dialog_download_finish"),
				ok_event_install, ok_event_cancel_install);
	}

	void showDownloadExceptionNotification() {
		// Storing type 7 lets onResume show the failure prompt again after a pause.
		dialog_type = 7;

		isDownLoading = false;

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		showDialogWithOneButton(VersionService.getID(this, "dialog_download_exception"),
				ok_event_download_exception, null);
	}
	/**
	 * Downloads the APK on a background thread. The error flag, not the returned size, decides
	 * which prompt onPostExecute shows.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
		boolean error = false;

		protected Long doInBackground(String... urls) {
			Long totalSize = Long.valueOf(0);
			int downloadCount = 0;
			int updateTotalSize = 0;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				if (urls[0] == null || urls[0].equals("")) {
					LogUtil.e(TAG,"the new version download url is null or blank.");
					error = true;
					return Long.valueOf(0);
				}

				URL url = new URL(urls[0]);

				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setConnectTimeout(10000);
				// The connect wait is capped at 10 s and each read at 20 s; exceeding either
				// throws into the catch below.
				conn.setReadTimeout(20000);
				updateTotalSize = conn.getContentLength();
				is = conn.getInputStream();

				byte[] readBuf = new byte[1024];
				File file = new File(PATH_UPDATE);
				if (!file.exists()) {
					file.mkdirs();
				}
				LogUtil.d(TAG, file.getAbsolutePath());
				// Any earlier APK at the same path is deleted before writing.
				newVersionFile = new File(PATH_UPDATE + getPackageName() + ".apk");
				if (newVersionFile.exists()) {
					newVersionFile.delete();
				}
				fos = new FileOutputStream(newVersionFile);
				int read_size = 0;
				while ((read_size = is.read(readBuf)) > 0) {
					fos.write(readBuf, 0, read_size);

					totalSize += Long.valueOf(read_size);

					// Progress moves in steps of 5. For a 2,000,000-byte file, after 100,000 bytes
					// the ratio is 5, and 5 - 5 >= 0 raises downloadCount to 5; the next step
					// needs 10%. At most one step is taken per 1024-byte read.
					if ((int) (totalSize * 100 / updateTotalSize) - 5 >= downloadCount) {
						downloadCount += 5;
						// The bar and percent change only while the dialog is showing, so percent
						// falls behind during a pause.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.setProgress(downloadCount);
							percent = downloadCount;
							LogUtil.d(TAG, "progressDialog.setProgress(downloadCount)   --1--");
						}
						LogUtil.d(TAG,"progressDialog.setProgress(downloadCount)   ---2-  "+ progressDialog);
					}
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				// Any failure, such as a bad URL, a network error, a timeout or file I/O, sets
				// error and reports a size of 0.
				error = true;
				totalSize = Long.valueOf(0);
				e.printStackTrace();
			} finally {
				// The streams and connection are released whether or not the copy finished; errors
				// while closing are only printed.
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
			return totalSize;
		}

		@Override
		protected void onPostExecute(Long result) {
			if (!error) {
				showDownloadFinishNotification();
			} else {
				showDownloadExceptionNotification();
			}
		}
	}
}
