package com.qihoo.gamead.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamead.AdBannerView;
import com.qihoo.gamead.OnBackListener;
import com.qihoo.gamead.WallStatus;
import com.qihoo.gamead.res.UIConstants.Params;

/**
 * The ad wall: an AdBannerView in the mode AdSession.sdkMode names; its back button closes it.
 */
public class LightAppActivity extends Activity implements OnBackListener {
	private AdBannerView bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set when the wall is built and cleared in onDestroy, so WallStatus reports the wall for
		// as long as this activity lives.
		WallStatus.showing = true;
		Params.setDensity(this);
		bannerView = new AdBannerView(this);
		bannerView.setInfoListener(this);
		setContentView(bannerView);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WallStatus.showing = false;
		// Lets the banner release what it holds once the activity is gone.
		bannerView.release();
	}
}
