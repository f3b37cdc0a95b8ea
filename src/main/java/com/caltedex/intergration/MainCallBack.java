/*
 * Callback that delivers a string message to a named object and method, as IntegrationManager does
 * through Unity.
 */
package com.caltedex.intergration;

public interface MainCallBack {
	public void unityMessage(String objName,String method,String params);
}
