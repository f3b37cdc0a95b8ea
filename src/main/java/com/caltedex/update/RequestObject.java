/*
 * Holds the settings for one HTTP request: the address and parameter map, an optional Activity,
 * timeouts, a progress flag, a size limit, an encoding, an extra object, and optional phone and
 * name lists. The four constructors set different subsets of these. Everything else keeps its
 * default of 0, false or null until a setter changes it. Values are stored exactly as given, with
 * no checking in this class.
 */
package com.caltedex.update;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

public class RequestObject {
	public Activity activity=null;
	public String uriAPI=null;//请求地址
	public HashMap<String,String> requestHashMap=null;//请求参数
	
	
	
	
	/**
	 * Both timeouts default to 0; this class gives 0 no meaning of its own.
	 */
	private int		timeoutConnection = 0; 
	private int     timeoutSocket   = 0; 
	private boolean showProgress    = false;
	/**
	 * Limit stored as a long; nothing in this class enforces it.
	 */
	private long    maxSize         = 0;
	private String  encoding        = null;
	/**
	 * Extra payload that only the four-argument constructor can set; there is no setter for it.
	 */
	private Object  obj             = null;
	
	private List<String> phoneList = null;
    private List<String> nameList = null;
	
	public RequestObject(Activity activity,String uriAPI,HashMap<String,String> requestHashMap)
	{
		this.activity=activity;
		this.uriAPI=uriAPI;
		this.requestHashMap=requestHashMap;
	}
	/**
	 * Leaves activity null, for callers that have no Activity to pass.
	 */
	public RequestObject(String uriAPI,HashMap<String,String> requestHashMap)
	{
		this.activity=null;
		this.uriAPI=uriAPI;
		this.requestHashMap=requestHashMap;
	}
	public RequestObject(Activity activity,String uriAPI,HashMap<String,String> requestHashMap,Object obj)
	{
		this.activity=activity;
		this.uriAPI=uriAPI;
		this.requestHashMap=requestHashMap;
		this.obj     = obj;
	}
	
	/**
	 * The lists are kept as the same references the caller passed, so later changes by the caller
	 * show through.
	 */
	public RequestObject(Activity activity,String uriAPI,HashMap<String,String> requestHashMap,List<String> phoneList,List<String> nameList)
    {
		this.activity=activity;
		this.uriAPI=uriAPI;
		this.requestHashMap=requestHashMap;
		this.phoneList        = phoneList;
		this.nameList         = nameList;
    }
	public boolean isShowProgress() {
		return showProgress;
	}
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
	public long getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public void setTimeoutConnection(int timeoutConnection) {
		this	.timeoutConnection = timeoutConnection;
	}
	public int getTimeoutConnection() {
		return timeoutConnection;
	}
	public void setTimeoutSocket(int timeoutSocket) {
		this.timeoutSocket = timeoutSocket;
	}
	public int getTimeoutSocket() {
		return timeoutSocket;
	}
	
	public Object getObj(){
		return obj;
	}
	
	public List<String> getPhoneList() {
        return phoneList;
    }
    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;
    }
    public List<String> getNameList() {
        return nameList;
    }
    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }
}
