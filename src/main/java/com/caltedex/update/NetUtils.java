package com.caltedex.update;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class NetUtils {
	/**
	 * An HTTP client whose connect and read timeouts are both timeout milliseconds.
	 */
	public static HttpClient getHttpClient(int timeout) {
		return getHttpClient(timeout, timeout);
	}

	/**
	 * An HTTP client with these connect and read timeouts, in milliseconds.
	 */
	public static HttpClient getHttpClient(int connectTimeout, int readTimeout) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(readTimeout).build();
		// Each call builds a new client, so nothing is pooled or shared between requests.
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
