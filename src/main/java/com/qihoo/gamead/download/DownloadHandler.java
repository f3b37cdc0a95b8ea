/*
 * Routes messages from ApkDownloadTask to DownloadService on this handler's thread: 4 carries a
 * progress value in arg1, 9 carries the finished AppInfo, 8 reports failure, and -1 carries a
 * package name whose install notification is cancelled. Other codes are ignored.
 */
package com.qihoo.gamead.download;

import android.os.Handler;
import android.os.Message;

import com.qihoo.gamead.AppInfo;

class DownloadHandler extends Handler {
	final DownloadService service;

	DownloadHandler(DownloadService svc) {
		service = svc;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4: // progress update
			service.updateProgress(msg.arg1);
			break;
		case 9: // download finished
			if (msg.obj instanceof AppInfo) {
				service.onDownloadSuccess((AppInfo) msg.obj);
			}
			break;
		case 8: // download failed
			if (msg.obj instanceof AppInfo) {
				// arg1 0 is the value the task sends for low storage; any other value passes true
				// to onDownloadFailed.
				if (msg.arg1 == 0) {
					service.onDownloadFailed((AppInfo) msg.obj, false);
				} else {
					service.onDownloadFailed((AppInfo) msg.obj, true);
				}
			}
			break;
		case -1:
			if (msg.obj instanceof String) {
				String packageName = (String) msg.obj;
				service.cancelInstallNotification(packageName);
			}
			break;
		}
	}
}
