/*
 * Overlay that switches a NoNetworkView between a loading state and a network-error state. init
 * looks up the progress view, error container, retry button, loading container and error widgets
 * by id. showLoading and showError then toggle these in opposite directions, and isLoading is read
 * from the progress view's visibility. A click on the retry button goes through
 * RetryClickListener, which reads the retryCallback set by setRetryCallback.
 */
package com.qihoo.gamead.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamead.NoNetworkView;
import com.qihoo.gamead.res.UIConstants;

public class OnlineLoadingView extends RelativeLayout {	
	private OnlineLoadingProgressView progressView = null;
	private String loadingMessage = null;
	private Bitmap backgroundBitmap = null;
	private View errorContainer = null;
	private View retryButton = null;
	private ImageView errorImage = null;
	private TextView errorText = null;
	private View loadingContainer = null;
	NoNetworkView layout;
	
	/**
	 * Read by RetryClickListener when clicked and by DelayedRetryTask when it runs; while this is
	 * null, retry clicks are ignored.
	 */
	RetryCallback retryCallback = null;
	public Context context = null;
	
	public OnlineLoadingView(Context context) {
		this(context, null, 0);
	}
	
	public OnlineLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OnlineLoadingView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.isInEditMode()) {
            // Skip setup in the layout editor
            return;
        }
        init(context);
    }	
	
	
	public void init (Context context) {
	    this.context = context;
	    layout = new NoNetworkView (this.context);
        addView(layout); 
		progressView = (OnlineLoadingProgressView)layout.findViewById(UIConstants.Ids.LOADING_PROGRESS_VIEW);
		loadingMessage = "正在努力加载中......";
		errorContainer = layout.findViewById(UIConstants.Ids.LOADING_RELOAD_VIEW);
		retryButton = layout.findViewById(UIConstants.Ids.LOADING_RETRY_VIEW);
		loadingContainer = layout.findViewById(UIConstants.Ids.LOADING_RETRY_BORDER);
		errorImage = (ImageView)layout.findViewById(UIConstants.Ids.LOADING_RETRY_IMG);
		errorText = (TextView)layout.findViewById(UIConstants.Ids.LOADING_RETRY_TIPS);	
	}
	
	/**
	 * True only while the progress view is VISIBLE; hide and showError both set it to GONE, so
	 * either one ends the loading state.
	 */
	public boolean isLoading () {
	    boolean loading = false;
		if (progressView != null) {
			loading = (progressView.getVisibility() == View.VISIBLE);
		}
		return loading;
	}
	
	public void showLoading (boolean isOpaque) {
		this.setVisibility(View.VISIBLE);
		if (progressView != null) {	
			// true gives an opaque white backdrop (#ffffffff, ARGB) that covers the page; false is
			// fully transparent (#00000000), so the page shows through.
			if (isOpaque) {
				progressView.setBackgroundColor(Color.parseColor("#ffffffff"));	
			} else {
				progressView.setBackgroundColor(Color.parseColor("#00000000"));
			}						
			progressView.setVisibility(View.VISIBLE);
			progressView.show(loadingMessage);		
		}
		// The loading container is used under the error container's check, so the layout must
		// supply both.
		if (errorContainer != null) {						
			errorContainer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
		}		
	}

	public void showError() {
		this.setVisibility(View.VISIBLE);
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
			progressView.hide();
		}
		if (errorContainer != null) {	
		    // When the layout has no bitmap, the error image keeps its existing background.
		    if (layout.getImage() != null) {
		        errorImage.setBackgroundDrawable(new BitmapDrawable(layout.getImage()));
		    }
			errorText.setText("网络不给力，请稍后再试！");
			errorContainer.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);
			// Bound again on each showError call; setting it replaces the previous listener.
			retryButton.setOnClickListener(retryClickListener);
		}
	}
	
	public void setRetryCallback(RetryCallback callback) {
		retryCallback = callback;
	}
	
	public void hide () {
		this.setVisibility(View.GONE);
		if (progressView != null) {
			progressView.hide();
		}
	}
	
	public void destroy() {
	    if (layout != null) {
	        layout.releaseResources();
	        layout = null;
	    }
	    if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
	        backgroundBitmap.recycle();
	        backgroundBitmap = null;
	    }
	}
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init and showError run.
	 */
	private View.OnClickListener retryClickListener = new RetryClickListener(this);
	
}
