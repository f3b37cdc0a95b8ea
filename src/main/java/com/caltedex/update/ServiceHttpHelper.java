package com.caltedex.update;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http连接读取帮助类
 */
public class ServiceHttpHelper {

	/**
	 * On status 200, posts the map as a UTF-8 form and hands the parsed JSON to context. context
	 * must implement ServiceHttpInterface, or the cast throws and is caught below. Failures are
	 * only logged and never reach the caller.
	 */
	public static void sendRequest(Context context, String baseURL, HashMap<String, String> requestHashMap, int requestID) {
		HttpPost httpPost = new HttpPost(baseURL);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		if (requestHashMap != null) {
			Set<String> set = requestHashMap.keySet();
			if (set != null) {
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					formparams.add(new BasicNameValuePair(key, requestHashMap.get(key)));
				}
			}
		}
		LogUtil.d("NoticeService", ">>>>>>net input : " + requestHashMap);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpClient httpClient = NetUtils.getHttpClient(30 * 1000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String jsonString = getJsonString(httpResponse);
				try {
					((ServiceHttpInterface) context).doHttpResponse(new JSONObject(jsonString), requestID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.e("HttpTask", "Error Response: " + httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpPost.abort();
		}
	}
	
	/**
	 * GETs a plain-text "key=value" version file. It calls context with (null, requestID, code,
	 * url, size, info, name). A 404 returns with no callback; other failures are caught and
	 * logged.
	 */
	public static void sendVersionRequest(Context context, String url_version, int requestID) {
		
		HttpURLConnection conn = null;

		InputStream is = null;
		
		String response_msg = "";
		
		try {

			LogUtil.d("Service Http", "--------->>>net input (version url) : " + url_version);
			
			URL url = new URL(url_version);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			
			
			int respCode = conn.getResponseCode();
			
			Log.d("Service Http", "ResponseCode------" + respCode);
			
			
			//404
			if (respCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return ;
			}
			
			is = conn.getInputStream();

			byte[] buffer = new byte[1024];

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			byte[] result = bos.toByteArray();

			response_msg = new String(result, "UTF-8");

			bos.close();
			
			
			String version_code_string = StringUtils.parseString(response_msg, "versionCode");
			String version_size_string = StringUtils.parseString(response_msg, "size");
			
			String newVersionInfo = StringUtils.parseString(response_msg, "info");
			String newVersionNameString = StringUtils.parseString(response_msg, "versionName");
			// "#" in the info text marks a line break, so "Fixes#Speedup" becomes two lines.
			newVersionInfo = newVersionInfo.replace("#", "\n");

			// -1 marks a missing or empty field. A non-numeric value throws, and the callback is
			// never made.
			int newVersionCode = -1;
			int newVersionSize = -1;
			if (version_code_string != null && !version_code_string.equals("")) {
				newVersionCode = Integer.parseInt(version_code_string);
			}
			if (version_size_string != null && !version_size_string.equals("")) {
				newVersionSize = Integer.parseInt(version_size_string);
			}
			
			String newDownloadURL = StringUtils.parseString(response_msg, "url");
			LogUtil.d("newDownloadURL-->", newDownloadURL);
			
			((ServiceHttpInterface) context).doHttpResponse(null, requestID, newVersionCode, newDownloadURL, newVersionSize, newVersionInfo, newVersionNameString);
			
			LogUtil.d("NoticeService", ">>>>>>net output : " + response_msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			// This cleanup also runs after the 404 return.
			try {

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
	}

	/**
	 * 服务器返回的 UTF-8的流转成string
	 * 
	 * @param response
	 * @return
	 */

	private static String getJsonString(HttpResponse response) {
		String jsonString = null;
		try {
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity buffHttpEntity = new BufferedHttpEntity(entity);
			jsonString = byteToString(EntityUtils.toByteArray(buffHttpEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("NoticeService", ">>>>>>net output : " + jsonString);
		return jsonString;
	}

	private static String byteToString(byte[] data) {
		String body = null;
		try {
			body = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("NoticeService", e.toString());
		}
		return body;
	}
	

}
