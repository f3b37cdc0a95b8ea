package com.qihoo.gamead.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamead.AppInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IconDownloadThread extends Thread {

	private Handler handler = null;

	private String packageName = null;
	private String logoUrl = null;
	private String logoPath = null;

	public IconDownloadThread(AppInfo softInfo) {
		this(softInfo, null);
	}

	public IconDownloadThread(AppInfo softInfo, Handler handler) {
		logoUrl = softInfo.getLogo();
		logoPath = softInfo.getLogoPath();
		packageName = softInfo.getPackageName();
		this.handler = handler;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(logoUrl)) {
			notifyResult(null);
			return;
		}

		File dirLogo = new File("sdcard/u360/icon/");
		if (!dirLogo.exists()) {
			dirLogo.mkdirs();
		}

		File logoFile = new File(logoPath);
		if (logoFile.exists()) {
			notifyResult(logoPath);
			return;
		}

		DataInputStream dis = null;
		FileOutputStream fos = null;
		try {
			final int PackLength = 1024 * 30;
			byte[] byteData = new byte[PackLength];
			int n = 0;
			HttpURLConnection conn = null;
			URL url = new URL(logoUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			dis = new DataInputStream(conn.getInputStream());
			fos = new FileOutputStream(logoFile);

			while ((n = dis.read(byteData, 0, PackLength)) != -1) {
				fos.write(byteData, 0, n);
			}
			dis.close();
			dis = null;
			fos.close();
			fos = null;

			if (logoFile.length() > 0) {
				notifyResult(logoPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (dis != null) dis.close();
				if (fos != null) fos.close();
			} catch (Exception ex) {
			}
			// a broken download must not pass for the icon later
			logoFile.delete();
		}
		notifyResult(null);
	}

	protected void notifyResult(String result) {
		if (handler != null) {
			if (!TextUtils.isEmpty(packageName)) {
				Message msg = handler.obtainMessage(-1);
				if (!TextUtils.isEmpty(result) && (new File(result)).exists()) {
					msg.obj = packageName;
					handler.sendMessage(msg);
				}
			}
		}
	}

}
