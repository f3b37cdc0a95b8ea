package com.caltedex.update;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;

/**
 * 显示各种Dialog提示，dialog_type有：
 * 1 -- 是否确认下载新版本
 * 2 -- 添加取消下载按钮
 * 3 -- 新版本下载失败
 * 4 -- 新版本下载完成
 */

public class UpdateDialogActivity extends BaseActivity {

	private final String TAG = "UpdateDialogActivity";
	private int dialog_type = -1;
	private DialogInterface.OnClickListener ok_event_is_download = null;
	private DialogInterface.OnClickListener cancel_event_is_download = null;
	private DialogInterface.OnClickListener ok_event_cancel_download = null;
	private DialogInterface.OnClickListener cancel_event_cancel_download = null;
	private DialogInterface.OnClickListener ok_event_re_download = null;
	private DialogInterface.OnClickListener cancel_event_re_download = null;
	private DialogInterface.OnClickListener ok_event_install = null;
	private DialogInterface.OnClickListener ok_event_cancel_install = null;

	public static String PATH_UPDATE = "";

	public static File newVersionFile = null;
	
	private String newVersionInfo = null;

	public static AlertDialog alertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("UpdateDialogActivity", "onCreate");
		super.onCreate(savedInstanceState);
		PATH_UPDATE = VersionService.getSDCard(this);
		if (dialog_type == -1) {
			dialog_type = this.getIntent().getIntExtra("dialog_type", -1);
			newVersionInfo = this.getIntent().getStringExtra("newVersionInfo");
			initEvent();
		}
		LogUtil.d(TAG, "---22  --msg_type =" + String.valueOf(dialog_type));
	}

	@Override
	/* 重写返回键，直接关闭界面 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		if (dialog_type == 1) {
			showDialog("检测到新版本：\n\n" + newVersionInfo + "\n\n是否现在升级?", ok_event_is_download, cancel_event_is_download);
		} else if (dialog_type == 2) {
			showDialog(VersionService.getID(this, "dialog_cancel_update"), ok_event_cancel_download, cancel_event_cancel_download);
			VersionService.instance.showDownloadingNotification(VersionService.downloadCount);
		} else if (dialog_type == 3) {

			showDialog(VersionService.getID(this, "dialog_download_version_fail"), ok_event_re_download, cancel_event_re_download);
		} else if (dialog_type == 4) {

			showDialog(VersionService.getID(this, "dialog_download_finish"), ok_event_install, ok_event_cancel_install);
			VersionService.instance.showDownloadingNotification(VersionService.downloadCount);

		}
	}

	protected void onPause() {

		super.onPause();

		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

	}

	private void initEvent() {

		ok_event_is_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				VersionService.startDownloadNewVersion();

				UpdateDialogActivity.this.finish();

			}
		};
		cancel_event_is_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this, VersionService.class));
				finish();

			}
		};
		ok_event_cancel_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				VersionService.cancelDownloadNewVersion();
				stopService(new Intent(UpdateDialogActivity.this, VersionService.class));
				finish();

			}
		};
		cancel_event_cancel_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "continue download ");
				dialog.dismiss();
				finish();
			}
		};
		ok_event_re_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "re download ");
				dialog.dismiss();
				VersionService.downloadCount = 0;
				VersionService.restartDownloadNewVersion();
				UpdateDialogActivity.this.finish();

			}
		};
		cancel_event_re_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "cancel re download ");
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this, VersionService.class));
				finish();

			}
		};

		ok_event_re_download = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				VersionService.restartDownloadNewVersion();

				UpdateDialogActivity.this.finish();

			}
		};

		ok_event_install = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this, VersionService.class));
				finish();
				
				Uri uri = null;
				if (dialog_type == 6) {
					uri = Uri.fromFile(newVersionFile);
				} else {
					uri = Uri.fromFile(VersionService.newVersionFile);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// 没有这个安装界面时交给系统选择安装程序
				ActivityInfo installer = intent.resolveActivityInfo(getPackageManager(), 0);
				if (installer == null || !installer.exported) {
					intent.setComponent(null);
				}
				startActivity(intent);
			}
		};
		ok_event_cancel_install = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(UpdateDialogActivity.this, VersionService.class));
				finish();
			}
		};

	}

	private void showDialog(String msg, DialogInterface.OnClickListener ok_event, DialogInterface.OnClickListener cancel_event) {

		alertDialog = new AlertDialog.Builder(this).setTitle(VersionService.getID(this, "app_name")).setMessage(msg)
				.setPositiveButton(VersionService.getID(this, "dialog_btn_confirm"), ok_event)
				.setNegativeButton(VersionService.getID(this, "dialog_btn_cancel"), cancel_event).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

	}

}
