/*
 * Callback pair for handling an HTTP result or a cancelled request.
 */
package com.caltedex.update;

/**
 * HTTPResponse接口
 */
public interface IHttpResponse {
	void doHttpResponse(Object... o);//对返回对象进行处理
	void doHttpCanceled(Object... o);//取消请求时相应的动作
}
