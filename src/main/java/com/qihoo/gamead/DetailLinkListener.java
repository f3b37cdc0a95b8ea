package com.qihoo.gamead;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamead.activity.AppDetailActivity;
import com.qihoo.gamead.ui.WebViewCallback;

/**
 * 
 * <code>DetailLinkListener.java</code> <b>描述: </b> 广告页Webview监听.
 * 
 */
class DetailLinkListener implements WebViewCallback {

	final AdBannerView owner;

	DetailLinkListener(AdBannerView owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStatusChanged(String status) {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onDownloadRequested(String url) {

		// Only a non-empty url opens AppDetailActivity; null or "" is ignored.
		if (!TextUtils.isEmpty(url)) {

			Intent intent = new Intent(owner.context, AppDetailActivity.class);
			intent.putExtra("url", url);
			// Without FLAG_ACTIVITY_NEW_TASK this start throws when owner.context is not an
			// Activity.
			owner.context.startActivity(intent);
		}

	}
}
