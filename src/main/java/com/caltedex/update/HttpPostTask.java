/*
 * Sends a form-encoded POST built from a RequestObject's parameter map on a background thread and
 * parses the reply as JSON. startRequest or startRequestChecked copy the URL, map and timeouts
 * into the task and execute it. doInBackground calls postRequest, which reads the body through
 * readResponseText and parses it, and onPostExecute passes the result to handleResponse. Across
 * all instances, a static set of pending maps lets a checked start refuse a map equal to one still
 * in flight; handleResponse and onCancelled remove the map again. Because an AsyncTask can be
 * executed only once, each request needs a new instance.
 */
package com.caltedex.update;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTask extends AsyncTask{
    private static final boolean debug = true;
    private static final String tag = HttpPostTask.class.getSimpleName();
    /**
     * Holds parameter maps of requests still running. HashMap equality compares contents, so two
     * separate maps with the same entries count as the same request.
     */
    private static Set pendingRequests = new HashSet();
    private boolean duplicate;
    public Activity activity = null;
    private String url = null;
    private HashMap params = null;
    private RequestObject config = null;
    private int errorCode = -1;
    public int connectTimeout = 30000;
    private int readTimeout =  30000;
    private HttpPost post=null;


    /**
     * Joins two bytes big-endian: for {0x1f, 0x8b}, 0x1f<<8 is 7936, and OR with 0x8b (139) gives
     * 8075. buf[0] is not masked, so a first byte of 0x80 or more gives a negative value, which
     * never matches.
     */
    private int readUnsignedShort(byte buf[]){
        return buf[0] << 8 | buf[1] & 0xff ;
    }
    /**
     * Peeks at the first two bytes to decide between plain and gzip decoding, then always decodes
     * as UTF-8. It returns null if anything throws. A one-byte body leaves buffers[1] at 0, so it
     * is read as plain.
     */
    private String readResponseText(HttpResponse response)
    {
        String text = null;
        try
        {
            InputStream in  = response.getEntity().getContent();
            BufferedInputStream inStream = new BufferedInputStream(in );
            inStream.mark(2);
            byte []buffers = new byte[2];
            int len = inStream.read(buffers);
            // The reset puts the peeked bytes back, so GZIPInputStream still sees the gzip header.
            inStream.reset();
            FilterInputStream source;
            // 8075 (0x1f8b) is the gzip header read as a big-endian short
            if(len == -1 || readUnsignedShort(buffers) != 8075){
                LogUtil.debug("HttpTask", " not use GZIPInputStream");
                source = inStream;
            }else{
                LogUtil.debug("HttpTask", " use GZIPInputStream  ");
                source = new GZIPInputStream(inStream);
            }
            InputStreamReader isr = new InputStreamReader( source , "utf-8");
            char []bb = new char[100];
            int readSize;
            StringBuffer buffer = new StringBuffer();
            while((readSize = isr.read(bb)) > 0)
            {
                buffer.append(bb, 0, readSize);
            }
            text  =  buffer.toString();
            inStream.close();
            isr.close();

        }
        catch (Exception e ) {
            LogUtil.verbose("HttpTask", e.toString(),e);
        }
        LogUtil.debug("HttpTask","getJsonStringFromGZIP net output : " + text);
        return text;
    }

    private String readEntity(HttpResponse response) {
        String result = null;
        try {
            if(config.getEncoding() == null){
                result = EntityUtils.toString(response.getEntity(), "utf-8");
            }
            else {
                HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufferEntity = new BufferedHttpEntity(entity);
                if(config.getMaxSize() == 0){
                    result = decodeBytes(EntityUtils.toByteArray(bufferEntity));
                }
                else if(bufferEntity.getContentLength() < config.getMaxSize()){
                    EntityUtils.toByteArray(bufferEntity);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("HttpTask",">>>>>>net output : " + result);
        return result;
    }

    /**
     * Returns null when the configured encoding is not supported.
     */
    private String decodeBytes(byte[] bytes) {
        String string = null;
        try {
            string = new String(bytes, config.getEncoding());
        }
        catch (UnsupportedEncodingException e) {
            LogUtil.warn("HttpTask", e.toString());
        }
        return string;
    }


    /**
     * Checks and registers in one step: returns true if an equal map is already pending, otherwise
     * adds this map and returns false. A null map is allowed too, so two tasks with null maps
     * count as duplicates.
     */
    private boolean isDuplicateRequest(){
        boolean result;
        if(pendingRequests.contains(params)){
            result = true;
        }
        else {
            result = false;
            pendingRequests.add(params);
        }
        return result;
    }
    private void remove(){pendingRequests.remove(params);}


    /**
     * Skips the duplicate check, so the map is never added to the pending set.
     */
    public HttpPostTask startRequest(RequestObject config, int errorCode) {
        return startRequestChecked(config, errorCode, false);
    }

    /**
     * Returns null without executing when config is null. Otherwise it returns this task even when
     * a duplicate was not executed, so callers should check isDuplicate().
     */
    public HttpPostTask startRequestChecked(RequestObject config, int errorCode, boolean isCheck){
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------3------"+config);
        if (config == null) return null;
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------4------");
        this.activity = config.activity;
        this.url =  config.uriAPI;
        this.params = config.requestHashMap;
        this.config = config;
        this.errorCode = errorCode;
        // The configured timeouts replace the 30000 ms defaults.
        this.connectTimeout = this.config.getTimeoutConnection();
        this.readTimeout = this.config.getTimeoutSocket();
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------5------");
        if(isCheck){
            this.duplicate = isDuplicateRequest();
            if(!duplicate){
                super.execute(new HashMap[]{params});
            }
            else {
                LogUtil.error(tag, " request is duplicate and not excute  , data map :" + this.params);
            }
        }
        else {
            super.execute(new HashMap[]{params});
        }
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------6------");
        return this;
    }

    /**
     * Ignores its argument and uses the params field. It returns null on a non-200 status, an
     * empty body, invalid JSON or a listed I/O or protocol exception.
     */
    protected JSONObject postRequest(HashMap... data){
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------7------");
        if(url != null)
            post=new HttpPost(url);
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------8------");
        List nameValuePairs = new ArrayList();
        Set keys = null;

        if(params != null) keys = params.keySet();
        if(keys != null){
            // Every value in the map is cast to String, so the map must hold only String values.
            for(String key: (Set<String>) keys) {
                String value = (String) params.get(key);
                nameValuePairs.add(new BasicNameValuePair(key, value));
            }
        }
        LogUtil.verbose("ProxyActivity", "new HttpTask()----------9------");
        LogUtil.debug("HttpTask",">>>>>>net input : " + params);
        JSONObject jObject = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Only asks for gzip; readResponseText decides by the body's magic bytes, not by the
            // response header.
            post.addHeader("Accept-Encoding", "gzip");
            HttpClient httpClient = NetUtils.getHttpClient(connectTimeout, readTimeout);
            HttpResponse response = httpClient.execute(post);
            LogUtil.verbose("ProxyActivity", "new HttpTask()----------10------");
            if (response.getStatusLine().getStatusCode() == 200)
            {
                String jsonText = readResponseText(response);
                if(jsonText != null && !jsonText.equals("")){
                    try{
                        LogUtil.verbose("ProxyActivity", "new HttpTask()----------11  --11----"+jsonText);
                        jObject = new JSONObject(jsonText);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }else{
                LogUtil.warn("HttpTask","Error Response: "+response.getStatusLine().toString());
            }

            LogUtil.verbose("ProxyActivity", "new HttpTask()----------11------");
        }
        catch(ClientProtocolException e) {
            LogUtil.verbose("HttpTask", e.toString());
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e) {
            LogUtil.verbose("HttpTask", e.toString());
            e.printStackTrace();
            return null;
        }
        catch (IOException e) {
            LogUtil.verbose("HttpTask", e.toString());
            e.printStackTrace();
            return null;
        }
        finally {
            // Aborting in finally releases the connection on both success and failure; by then the
            // body has already been read into a string.
            if (null != post) {post.abort();}
        }
        LogUtil.verbose("ProxyActivity", "new HttpTask()---------12-----");
        return jObject;
    }


    /**
     * Runs on the UI thread. It removes the map from the pending set so an identical request can
     * be sent again, and clears references so the finished task no longer holds the activity, map
     * or config.
     */
    protected void handleResponse(JSONObject jObject)
    {
        this.remove();
        if (this.errorCode == 2003) {

        }
        this.clearReferences();
        if (!isCancelled()) {
            cancel(true);
        }
        super.onPostExecute(jObject);
    }

    /**
     * Meaningful only after startRequestChecked was called with isCheck true; otherwise it stays
     * false.
     */
    public boolean isDuplicate(){
        return duplicate;
    }

    public void clearReferences(){
        activity = null;
        params = null;
        config = null;
    }

    @Override
    protected Object doInBackground(Object... data) {
        return postRequest((HashMap[]) data);
    }
    @Override
    protected void onCancelled() {
        this.remove();
        super.onCancelled();
    }
    @Override
    protected void onPostExecute(Object result) {
        this.handleResponse((JSONObject)result);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
