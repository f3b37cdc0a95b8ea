/*
 * Retry button listener: when a callback is set, it shows the opaque loading state at once and
 * runs the retry 500 ms later.
 */
package com.qihoo.gamead.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	
	final OnlineLoadingView loadingView;
	RetryClickListener(OnlineLoadingView loadingView) {
        super();
        this.loadingView = loadingView;
    }
    
    @Override
	public void onClick(View v) {
		if (loadingView.retryCallback == null) {
			return;
		}
		loadingView.postDelayed(new DelayedRetryTask (this), 500);	
		loadingView.showLoading(true);
	}
}
