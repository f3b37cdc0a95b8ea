package com.caltedex.update;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class NetUtils {
	/**
	 * An HTTP client whose connect and read timeouts are both timeout milliseconds.
	 */
	public static HttpClient getHttpClient(int timeout) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
