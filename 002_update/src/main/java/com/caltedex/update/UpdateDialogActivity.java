package com.caltedex.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;

public class UpdateDialogActivity extends BaseActivity {
	private final String tag = "UpdateDialogActivity";

	/**
	 * Static so the dialog and update state outlive this activity instance and can be reached from
	 * other classes.
	 */
	public static File downloadFile = null;
	public static AlertDialog dialog = null;
	/**
	 * -1 means not yet read from the intent; onCreate loads it only once per instance.
	 */
	int dialogType = -1;
	public static String appVersion = "";
	private DialogInterface.OnClickListener updateConfirmListener = null;
	private DialogInterface.OnClickListener updateCancelListener = null;
	private DialogInterface.OnClickListener cancelUpdateConfirmListener = null;
	private DialogInterface.OnClickListener cancelUpdateCancelListener = null;

	private DialogInterface.OnClickListener downloadFailConfirmListener = null;
	private DialogInterface.OnClickListener downloadFailCancelListener = null;

	private DialogInterface.OnClickListener downloadFinishConfirmListener = null;
	private DialogInterface.OnClickListener downloadFinishCancelListener = null;

	private String newVersionInfo = null;

	private void initListeners() {
		updateConfirmListener = new UpdateConfirmListener(this);
		updateCancelListener = new StopServiceListener3(this);
		cancelUpdateConfirmListener = new ExitUpdateListener(this);
		cancelUpdateCancelListener = new ContinueDownloadListener(this);
		downloadFailConfirmListener = new RedownloadListener(this);
		downloadFailCancelListener = new CancelRedownloadListener(this);
		// This replaces the RedownloadListener assigned two lines above, so the confirm button on
		// the download-failed dialog uses DismissUpdateListener.
		downloadFailConfirmListener = new DismissUpdateListener(this);
		downloadFinishConfirmListener = new DownloadFinishConfirmListener(this);
		downloadFinishCancelListener = new StopServiceListener(this);
	}

	/**
	 * The dialog is kept in the static field so onPause and onResume can dismiss it; touching
	 * outside does not cancel it, only the buttons or back key close it.
	 */
	private void showDialog(String text, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener) {
		UpdateDialogActivity.dialog = new AlertDialog.Builder(this).setTitle(
				VersionService.getResourceString(this, "app_name"))
				.setMessage(text)
				.setPositiveButton(
						VersionService.getResourceString(this,
								"dialog_btn_confirm"), confirmListener)
				.setNegativeButton(
						VersionService.getResourceString(this,
								"dialog_btn_cancel"), cancelListener).create();
		UpdateDialogActivity.dialog.setCanceledOnTouchOutside(false);
		UpdateDialogActivity.dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(tag, "onCreate");
		super.onCreate(savedInstanceState);
		appVersion = VersionService.getUpdateFilePath(this);

		if (dialogType == -1) {
			dialogType = this.getIntent().getIntExtra("dialog_type", -1);
			newVersionInfo = this.getIntent().getStringExtra("newVersionInfo");
			initListeners();
		}
		LogUtil.debug("UpdateDialogActivity", "---22  --msg_type ="
				+ String.valueOf(dialogType));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity instead of only dismissing the dialog, so no blank activity
		// is left showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from leaking its window once the activity goes to
		// the background.
		if (UpdateDialogActivity.dialog != null) {
			UpdateDialogActivity.dialog.dismiss();
			UpdateDialogActivity.dialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any earlier dialog is dismissed first, so resuming never stacks a second copy on top.
		if (UpdateDialogActivity.dialog != null) {
			UpdateDialogActivity.dialog.dismiss();
			UpdateDialogActivity.dialog = null;
		}
		// 1: new version found, 2: cancel update, 3: download failed, 4: download finished
		if (dialogType == 1) {
			showDialog("检测到新版本：\n\n" + newVersionInfo + "\n\n" + "是否现在升级?",
					updateConfirmListener, updateCancelListener);
		} else if (dialogType == 2) {
			this.showDialog(
					VersionService.getResourceString(this,
							"dialog_cancel_update"), cancelUpdateConfirmListener,
					cancelUpdateCancelListener);
			// For cancel-update and download-finished dialogs, the current progress is shown again
			// alongside the dialog; VersionService.instance must not be null here.
			VersionService.instance
					.showDownloadProgress(VersionService.progress);
		} else if (dialogType == 3) {
			showDialog(
					VersionService.getResourceString(this,
							"dialog_download_version_fail"),
					downloadFailConfirmListener, downloadFailCancelListener);
		} else if (dialogType == 4) {

			this.showDialog(
					VersionService.getResourceString(this,
							"dialog_download_finish"),
					downloadFinishConfirmListener, downloadFinishCancelListener);
			VersionService.instance
					.showDownloadProgress(VersionService.progress);
		}

	}
}
