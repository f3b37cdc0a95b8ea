package com.caltedex.update;

/**
 * Http连接响应监听接口
 */
public interface ServiceHttpInterface {
	void doHttpResponse(Object... param);
}
