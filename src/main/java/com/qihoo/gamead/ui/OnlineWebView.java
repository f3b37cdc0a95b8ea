/*
 * Hosts a WebViewEx that shows app pages and lets their JavaScript start, pause, resume and open
 * app downloads. init wires the view and chrome clients and exposes a bridge named "webview" whose
 * messages reach WebViewMessageHandler. It also starts a background thread and registers download
 * and package broadcast receivers. Navigation goes through loadUrl and loadPage, and loadFailed
 * decides both whether the loading overlay is opaque and whether onPageFinished shows the error
 * view. Per-package status strings live in appStatuses and flow back to the page through
 * clientCallInterface, either as single changes or, while statusPending is set, as the whole map.
 */
package com.qihoo.gamead.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.gamead.AdConfig;
import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AppInfo;
import com.qihoo.gamead.AppUtils;
import com.qihoo.gamead.LogUtil;
import com.qihoo.gamead.OnlineWebLayout;
import com.qihoo.gamead.download.DownloadDBManager;
import com.qihoo.gamead.download.DownloadService;
import com.qihoo.gamead.ui.webview.ClientCallWebViewInterface;
import com.qihoo.gamead.ui.webview.WebViewCallClientInterface;
import com.qihoo.gamead.ui.webview.WebViewEx;
import com.qihoo.gamead.res.UIConstants;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineWebView extends RelativeLayout {
	private String currentUrl;
	WebViewEx webView;
	OnlineWebLayout containerLayout;
    Context context;
    Button actionButton;
    /**
     * Set by a failed or blocked load and by reloadPage; loadPage reads it to choose an opaque
     * overlay, then clears it.
     */
    boolean loadFailed = false;
    /**
     * While true, sendClientAppStatus pushes the whole appStatuses map to the page once and then
     * clears it; onPageFinished and requestStatusSync set it.
     */
    boolean statusPending = false;
    
    public ClientCallWebViewInterface clientCallInterface;
    /**
     * Maps a package name to a status string such as CREATED, PAUSE, DOWNLOADING, DOWNLOADED or
     * UPGRADE; destroy sets it to null.
     */
    JSONObject appStatuses = null;
    /**
     * The app behind the bottom-bar button, parsed by showDownloadButton; loadPage clears it and
     * retryDownload sends it to the download service.
     */
    AppInfo pendingAppInfo;
    WebViewCallback statusListener;    
    
    protected OnlineLoadingView loadingView = null;
    
    private com.qihoo.gamead.ui.webview.BaseWebViewClient viewClient = new OnlineWebViewClient(this);
    private com.qihoo.gamead.ui.webview.BaseWebChromeClient chromeClient = new OnlineWebChromeClient(this);
    private BroadcastReceiver downloadReceiver = null;
    private BroadcastReceiver packageReceiver = null;    
    /**
     * Created along with the view, so it uses the looper of the thread that constructs this view.
     */
    private Handler handler = new WebViewMessageHandler(this);
    /**
     * Created for every instance, even in the layout editor, but started only from init.
     */
    private Thread initThread = new LocalAppStatusThread (this);
    public OnlineWebView(Context context) {
        this(context, null, 0);
    }

    public OnlineWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public OnlineWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.isInEditMode()) {
            // Skip setup in the layout editor
            return;
        }
        init(context);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
    	if (AdSession.debugEnabled) {
    		LogUtil.debug("OnlineWebView", "OnlineWebView init ");
    	}    	
        this.context = context;
        DownloadDBManager.getInstance().init(this.context);
        containerLayout = new OnlineWebLayout(this.context);    	
        addView(containerLayout);        
        webView = (WebViewEx)containerLayout.findViewById(UIConstants.Ids.WEBVIEW_WV_CONTENT);
        webView.setWebViewClient(viewClient);        
        webView.setWebChromeClient(chromeClient); 
        
        // Page scripts reach the app through the object named webview, which is given handler;
        // WebViewMessageHandler maps its message codes to this view's methods.
        webView.addJavascriptInterface(new WebViewCallClientInterface(webView.getContext(), handler), "webview");
        clientCallInterface = new ClientCallWebViewInterface (webView);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); 
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);    
        settings.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache, kept in the app-private webAppCache
        // directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(this.context.getDir("webAppCache", Context.MODE_PRIVATE).getPath());             
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(this.context.getDir("webDatabases",Context.MODE_PRIVATE).getPath());
		
	    actionButton = (Button)containerLayout.findViewById(UIConstants.Ids.WEBVIEW_BTN_CONTROL);
	    actionButton.setOnClickListener(new DownloadButtonClickListener(this));
        
        loadingView = (OnlineLoadingView)containerLayout.findViewById(UIConstants.Ids.WEBVIEW_ONLINE_LOADING_VIEW);   
        // Retry clicks on the error view call back into this view through StatusRefreshCallback.
        loadingView.setRetryCallback(new StatusRefreshCallback(this));
        
        initThread.start();
       
        // destroy is the only method here that unregisters these receivers, so every instance
        // needs destroy to release them.
        registerReceivers();
    }
    
    public void destroy() {
        // Receivers are unregistered first. The WebView is then detached from its parent before it
        // is destroyed, and its field is nulled so loadPage skips it.
        unregisterReceivers();
    	if (webView != null) {
    		final ViewGroup parent = (ViewGroup)webView.getParent();
    		if (parent != null) {
    		    parent.removeView(webView);
    		}
    		webView.destroy();
    		webView = null;
    	}
    	appStatuses = null;
    	if (containerLayout != null) {
    	    containerLayout.releaseLoading();
    	}
    }
    
    public void setStatusListener(WebViewCallback listener) {
        statusListener = listener; 
    }
    
    private void registerReceivers() {
        // A receiver object is reused if it already exists, but each call registers it with the
        // context again.
        if (downloadReceiver == null) {
            downloadReceiver =  new DownloadStatusReceiver(this);
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.u360.lightapp.DOWNLOAD_STATUS_CHANAGED");
        context.registerReceiver(downloadReceiver, intentFilter);
        
        if (packageReceiver == null) {
            packageReceiver =  new PackageChangeReceiver(this);
        }
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI, so the filter needs this data scheme for them
        // to match.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }
    
    private void unregisterReceivers() {
        // Each receiver is unregistered once and its field nulled, so a second destroy does
        // nothing here.
        if(context != null && downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver =  null;
        }
        if(context != null && packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver =  null;
        }
    }

    public void loadUrl(String url) {
    	// The URL is stored even when offline, so reloadPage can retry it later.
    	currentUrl = url;
    	if(checkNetwork()) {
    		loadPage (currentUrl);
    	} else {
    		showError();
    	}    	
    }
    
    private void loadPage (String strUrl) {
        if (webView != null && !TextUtils.isEmpty(strUrl)) {
	    	if (AdSession.debugEnabled) 
	    		LogUtil.debug("OnlineWebView", "goNextPage strUrl = " + strUrl);    		
	    	// loadFailed is read before it is cleared: after a failure the overlay is opaque white
	    	// and hides the broken page, and otherwise it is transparent.
	    	showLoading(loadFailed);
    	    loadFailed = false;
    	    pendingAppInfo = null;
    	    // The load runs later on the WebView's message queue through LoadUrlTask.
    	    webView.post(new LoadUrlTask (this, strUrl));
        } else {
        	// An empty URL or a destroyed WebView leaves no load to wait for, so the overlay is
        	// hidden.
        	hideLoading();
        }
    }
    
    void updateButtonState(AppInfo appInfo) {
		// Checks run in order: same version installed, then a valid APK on disk, then the status
		// of the download task. The first match sets the label.
		if(AppUtils.isPackageVersionEqual(context, appInfo.getPackageName(), appInfo.getVersionCode())) {
			setButtonText("打开");
		} else if(DownloadService.isApkValid(context, appInfo)) {
			setButtonText("安装");
		} else {
		    AppInfo taskInfo = DownloadDBManager.getInstance().getTask(appInfo.getPackageName());
		    if(taskInfo == null) {
		        setButtonText("下载");
		    } else {
		        // Only statuses 1, 4 and 5 have labels; any other status leaves the button's
		        // previous text and visibility unchanged.
		        switch (taskInfo.getDownloadStatus()) {
                    case 1:
                        setButtonText("待下载");
                        break;
                    case 4:
                        setButtonText("暂停");
                        break;
                    case 5:
                       setButtonText("继续");
                       break;
                }
		    }	
		}
    }
    
    void setButtonText(String text) {
        actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(text);   
    }
    
    private void setAppStatus(AppInfo appInfo, int status) {
    	appInfo.setDownloadStatus(status);
    	appInfo.setDownloadProgress(getDownloadProgress(appInfo));
    }
    
	void startDownload (Object obj) {
		if(!checkNetwork()) {
			return;
		}
		// The payload must be a String of app data for AppInfo.parse; anything else is ignored.
		if(obj == null || !(obj instanceof String)) {
			return;
		}
		AppInfo appInfo = AppInfo.parse((String)obj);
		appInfo.setSourceUrl(currentUrl + "?");
		
		if (AdSession.debugEnabled) {
		    Log.w("OnlineWebView", "onStartDownloadApp : " + appInfo.toString());
		}    					
		// When the same version is already installed, the app is launched instead, with no
		// download and no status change.
		if (AppUtils.isPackageVersionEqual(context, appInfo.getPackageName(), appInfo.getVersionCode())) {
			AppUtils.launchApp(context, appInfo.getPackageName());					
		} else {
		    if(!AppUtils.isSdCardMounted()) {
		        AppUtils.showToast(context, "存储卡不可用");
		        return;
		    }		
		    if(appInfo.isInvalid()) {
		    	Toast.makeText(context, "应用信息有误，无法下载！", Toast.LENGTH_SHORT).show();
		    	return;
		    }  
			// Sends op code 11 to DownloadService with the parsed AppInfo, then tells the page
			// this package is CREATED.
			startDownloadService(appInfo, 11);
			updateAppStatus(appInfo.getPackageName(), "CREATED");
		}
	}
	
	void pauseDownload(Object obj) {
        if(obj == null || !(obj instanceof String)) {
            return;
        }
        if(AdSession.debugEnabled) {
            Log.w("OnlineWebView", "onPauseDownloadApp");
        }
        AppInfo appInfo = AppInfo.parse((String)obj);
        // Status 4 and the file-based progress are stored in the AppInfo before it is sent with op
        // 13.
        setAppStatus(appInfo, 4);
        startDownloadService(appInfo, 13);
        updateAppStatus(appInfo.getPackageName(), "PAUSE");
	}
	
	void downloadApp(Object obj) {
		if(!checkNetwork()) {
			return;
		}
        if(obj == null || !(obj instanceof String)) {
            return;
        }
        if(AdSession.debugEnabled) {
            Log.w("OnlineWebView", "onDownloadApp");
        }
        AppInfo appInfo = AppInfo.parse((String)obj);
        if(!AppUtils.isSdCardMounted()) {
            AppUtils.showToast(context, "存储卡不可用");
            return;
        }
        // Resumes with status 5 and op 12; unlike pauseDownload, this needs a network and a
        // mounted SD card.
        setAppStatus(appInfo, 5);
		startDownloadService(appInfo, 12);
		updateAppStatus(appInfo.getPackageName(), "DOWNLOADING");
	}

	final void handleAppArray(Object obj) {
		if(!checkNetwork()) {
			return;
		}
        if(obj == null || !(obj instanceof String)) {
            return;
        }
        if(AdSession.debugEnabled) {
            Log.w("OnlineWebView", "onDownloadAppArray");
        }
        if(!AppUtils.isSdCardMounted()) {
            AppUtils.showToast(context, "存储卡不可用");
            return;
        }
        // Any exception, whether from JSON parsing or from the status map, ends the loop and is
        // ignored.
        try {
            JSONArray args = new JSONArray ((String)obj);
            if(AdSession.debugEnabled) {
                Log.w("OnlineWebView", "onDownloadAppArray : " + args.length());
            }            
            PackageManager pm = context.getPackageManager();
            for (int i = 0; i < args.length(); i++) {
                AppInfo appInfo = AppInfo.fromJson(args.getJSONObject(i));
                PackageInfo packageInfo;
                try {
                    packageInfo = pm.getPackageInfo(appInfo.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException notInstalled) {
                    packageInfo = null;
                }
                // For an installed package with a lower version code than the one offered, the
                // status becomes DOWNLOADED if the APK file exists and UPGRADE otherwise. Other
                // packages keep any entry already in the map.
                if (packageInfo != null)
                    if (appInfo.getPackageName().equalsIgnoreCase(packageInfo.packageName)) {
                        if(appInfo.getVersionCode() > packageInfo.versionCode) {
                            final File localFile = new File(appInfo.getApkPath());
                            if(localFile.exists()) {
                                appStatuses.put(appInfo.getPackageName(), "DOWNLOADED");
                            } else {
                                appStatuses.put(appInfo.getPackageName(), "UPGRADE");
                            }
                        }
                    }
                // Only packages that have a map entry, new or earlier, are reported to the page,
                // each as a one-entry change.
                if (appStatuses.has(appInfo.getPackageName())) {                        
                    updateAppStatus(appInfo.getPackageName(), appStatuses.getString(appInfo.getPackageName()));
                }        
            }            
        } catch (Exception e) {
        }
	}
	
    final void openApp(Object obj) {
        if(obj == null || !(obj instanceof String)) {
            return;
        }
        if(AdSession.debugEnabled) {
            Log.w("OnlineWebView", "onOpenApp : " + obj);
        }
        AppInfo appInfo = AppInfo.parse((String)obj);      
        // Launches when the same version is installed, installs when a valid APK is on disk, and
        // otherwise starts a download with op 11.
        if(AppUtils.isPackageVersionEqual(context, appInfo.getPackageName(), appInfo.getVersionCode())) {
            AppUtils.launchApp(context, appInfo.getPackageName());                    
        } else if(DownloadService.isApkValid(context, appInfo)) {
            AppUtils.installApk(context, appInfo.getApkPath());
        } else {
            startDownloadService(appInfo, 11);
        }        
    } 
    
    void showDownloadButton(int win, Object obj) {
		if (AdSession.debugEnabled) {
			Log.w("OnlineWebView", "onShowDownloadBtn : type : " + win + "\nobj ： " + obj);
		}
		if (win == 0) {
			containerLayout.hideBottomBar();
		} else {
			if(obj != null && obj instanceof String) {
	            pendingAppInfo = AppInfo.parse((String)obj);
	            // The app records the current page URL and becomes pendingAppInfo for the button
	            // and for retryDownload.
	            pendingAppInfo.setPageUrl(currentUrl);
				if (pendingAppInfo != null) {
					containerLayout.showBottomBar();					
				    statusListener.onStatusChanged(pendingAppInfo.getSoftName());
				    updateButtonState(pendingAppInfo);
				    return;
				}
			}
			containerLayout.hideBottomBar();			
		}
	}
    
    final void sendClientAppStatus() {
        // Nothing is sent unless a sync was requested, so repeated calls push the whole map at
        // most once per request.
        if (statusPending && appStatuses != null) {
            if(AdSession.debugEnabled) {
                Log.w("OnlineWebView", "clientAppStatusChange : " + appStatuses);                        
            }
            clientCallInterface.clientAppStatusChange(appStatuses.toString());
            statusPending = false;
        }
    }
    
    void updateAppStatus(String packageName, String status) {
        // Any exception here is caught and ignored, so the page then gets no change.
        try {
            // The full map is updated, but only a one-entry object such as {pkg: PAUSE} goes to
            // the page.
            appStatuses.put(packageName, status);
            JSONObject change = new JSONObject();
            change.put(packageName, status);
            if(AdSession.debugEnabled) {
                Log.w("OnlineWebView", "clientAppStatusChange : " + packageName + " : " + status);                     
            }
            clientCallInterface.clientAppStatusChange(change.toString());
        } catch (Exception e) {
        }
    }  
    
    final void requestStatusSync() {
        statusPending = true;
        sendClientAppStatus();
    }
    
    final boolean checkNetwork(){
        // When offline, this shows a toast and returns false; most callers then return without
        // acting, while loadUrl shows the error view.
        if(AppUtils.isNetworkAvailable(context)) {
            return true;
        } else {            
            AppUtils.showToast(context,"当前网络连接不可用");
            return false;
        }
    }
    
    final void startDownloadService(AppInfo appInfo, int op) {
    	if(appInfo != null) {
    		 // The AppInfo and op code travel as intent extras; a null AppInfo starts nothing.
    		 Intent it = new Intent(context, DownloadService.class);
             it.putExtra("appInfo", appInfo);
             it.putExtra("op", op);
             context.startService(it);
    	}
	}
    
    void startDownloadServiceByPackage(String packageName, int op) {
    	if(!TextUtils.isEmpty(packageName)) {
    		 Intent it = new Intent(context, DownloadService.class);
             it.putExtra("packageName", packageName);
             it.putExtra("op", op);            
             context.startService(it);
    	}
	}
    
    public void retryDownload() {
        // Uses pendingAppInfo, so this does nothing when no app is behind the button.
        startDownloadService (pendingAppInfo, 15);
    }
    
    public void fetchAppInfos() {
        clientCallInterface.getAppInfos();
    }
    
    private int getDownloadProgress(AppInfo appInfo) {
		int progress = 0;
		File file = new File(appInfo.getTempFilePath());
		if (file.exists()) {
		    // Multiplies before dividing, in long arithmetic: 2,500 of 10,000 bytes gives 250,000
		    // / 10,000 = 25, where dividing first would give 0. The result is clamped to 0..100,
		    // and a missing file gives 0.
		    progress = (int) ((file.length() * 100) / appInfo.getSize());
		    if(progress < 0) {
		        progress = 0;
		    } else if(progress > 100) {
		        progress = 100;
		    }
		}
		file = null;
		return progress;
	}
    
    final void reloadPage () {
        // Marking the load as failed makes loadPage show the opaque overlay for the reload.
        loadFailed = true;
        // Only URLs that pass isPageUrl are reloaded; any other URL, including a null currentUrl,
        // shows the error view.
        if (isPageUrl(currentUrl)) {
            loadUrl (currentUrl);
        } else {
            showError();
        }
    }
    
    private static boolean isPageUrl(String url) {
        // startsWith is case-sensitive on the whole prefix, while the host check ignores case.
        // With a prefix whose host is a.b and which has no port, a URL with host a.bc shares the
        // text but fails the host match. A URL with port 81 fails because the prefix's port is -1.
        // A prefix without a host accepts any URL that starts with it.
        if (url == null || !url.startsWith(AdConfig.pageUrlPrefix)) {
            return false;
        }
        Uri prefix = Uri.parse(AdConfig.pageUrlPrefix);
        Uri target = Uri.parse(url);
        String host = prefix.getHost();
        return host == null
                || (host.equalsIgnoreCase(target.getHost()) && prefix.getPort() == target.getPort());
    }
    
    protected void showLoading(boolean isTransparent) {
    	// The flag goes straight to OnlineLoadingView.showLoading, where true means an opaque
    	// white overlay.
    	if(loadingView != null) {
    		loadingView.showLoading(isTransparent);
    	}
    }
    
    protected void hideLoading() {
    	if(loadingView != null) {
    		loadingView.hide();
    	}
    }
    
    protected void showError() {
    	if(loadingView != null) {
    		loadingView.showError();
    	}        	
    }

    protected boolean isLoading() {
        if(loadingView != null) {
            return loadingView.isLoading();
        }
        return false;
    }		
}
