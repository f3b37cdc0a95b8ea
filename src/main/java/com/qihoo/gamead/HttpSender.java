package com.qihoo.gamead;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSender {
	/**
	 * Posts data, encoded by DataCompressor, to url; the reply's status and body, or status -1 when
	 * the server could not be reached.
	 */
	public static ResponseData post(Context context, String url, String data) {
		ResponseData result = new ResponseData();
		HttpURLConnection conn = null;
		try {
			// The body is compressed first; an encoding failure ends in the catch, like a network
			// error.
			byte[] body = DataCompressor.compress(data.getBytes("UTF-8"));
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect may wait 10 s and each read 20 s, so a call can block well over 30 s. On
			// the main thread HttpURLConnection throws NetworkOnMainThreadException.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			result.status = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream. That stream may be null, and
			// the loop's null check then leaves the body empty.
			InputStream in = result.status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (in != null && (n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			result.data = reply.toByteArray();
		} catch (Exception e) {
			LogUtil.warn("HttpSender", e);
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike.
				conn.disconnect();
			}
		}
		return result;
	}
}
