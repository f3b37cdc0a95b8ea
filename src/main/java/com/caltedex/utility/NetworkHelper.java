package com.caltedex.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {
	/**
	 * The body of a GET on url, or a plain error text when the request fails.
	 */
	public static String getHttpResponse(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may wait up to 10 s and each read up to 20 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Failures return error text, not the body; callers tell them apart by content, as
			// WXPay does with "sign".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "网络错误：" + conn.getResponseCode();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "网络错误：" + e.getMessage();
		} finally {
			// Runs on every path, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
