/*
 * Runnable that reads the loading view's retry callback through its click listener only when it
 * runs, then invokes it.
 */
package com.qihoo.gamead.ui;

class DelayedRetryTask implements Runnable {   
	final RetryClickListener clickListener;
	DelayedRetryTask(RetryClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
	public void run() {
		clickListener.loadingView.retryCallback.retry();
	}
}
