package com.qihoo.gamead.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.qihoo.gamead.OnBackListener;
import com.qihoo.gamead.TitleBarView;
import com.qihoo.gamead.res.UIConstants.Params;
import com.qihoo.gamead.ui.OnlineWebView;
import com.qihoo.gamead.ui.WebViewCallback;

/**
 * An app's detail page, the "url" extra, under a title bar whose back button closes it.
 */
public class AppDetailActivity extends Activity implements OnBackListener {
	private OnlineWebView webView;
	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set before any views are built, since they size themselves through UIConstants.Params.
		Params.setDensity(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleBar = new TitleBarView(this);
		titleBar.setListener(this);
		layout.addView(titleBar);
		webView = new OnlineWebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		webView.setStatusListener(new WebViewCallback() {
			public void onStart() {
			}

			public void onStatusChanged(String status) {
				setTitle(status);
			}

			public void onDownloadRequested(String url) {
				// A download request opens another detail page on that URL instead of downloading
				// here.
				startActivity(new Intent(AppDetailActivity.this, AppDetailActivity.class).putExtra("url", url));
			}

			public void onMessage(String message) {
			}
		});
		layout.addView(webView);
		setContentView(layout);
		// The page comes from the "url" extra of the starting intent.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This recycles the title icon before the web view is torn down.
		titleBar.releaseImage();
		webView.destroy();
	}

}
