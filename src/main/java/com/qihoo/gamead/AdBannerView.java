package com.qihoo.gamead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamead.res.UIConstants.Params;
import com.qihoo.gamead.ui.OnlineWebView;
import com.qihoo.gamead.res.UIConstants;

import java.util.List;

/**
 * The ad wall: a title bar plus, by AdSession.sdkMode, one page (2: app list, 3: credit wall) or
 * two tabs over a pager (any other mode).
 */
@SuppressLint("NewApi")
public class AdBannerView extends LinearLayout implements View.OnClickListener {

	Context context = null;

	private TitleBarView infoBar = null;
	private ViewPager viewPager = null;
	private AdPagerAdapter pagerAdapter = null;
	private RelativeLayout tabLayout = null;
	private LinearLayout tabBar = null;
	TextView softwareTab = null;
	TextView gameTab = null;
	View indicator = null;
	private OnlineWebView webView = null;

	int indicatorWidth = 0;
	int currentTab = 0;

	public AdBannerView(Context ctx) {
		super(ctx);
		// A null context leaves every child null, so only release() and setInfoListener are
		// usable.
		if (ctx == null)
			return;

		context = ctx;

		tabBar = createContainer();

		infoBar = new TitleBarView(context);
		tabBar.addView(infoBar);

		// Modes 2 and 3 set webView and leave viewPager and pagerAdapter null; the default sets
		// only those two.
		switch (AdSession.sdkMode) {
		case 2:
			webView = createWebView(UIConstants.Ids.CHANNEL_ID_SEARCH);
			tabBar.addView(webView);
			break;
		case 3:
			webView = createWebView(UIConstants.Ids.CHANNEL_ID_POINTS);
			tabBar.addView(webView);
			break;
		default:
			tabLayout = createTabLayout();
			viewPager = createPager();

			tabBar.addView(tabLayout);
			tabBar.addView(viewPager);

			pagerAdapter = new AdPagerAdapter();
			pagerAdapter.addPage(createWebView(UIConstants.Ids.CHANNEL_ID_RECOMMAND));
			pagerAdapter.addPage(createWebView(UIConstants.Ids.CHANNEL_ID_HOT));

			setPagerAdapter(pagerAdapter);
			break;
		}

		this.addView(tabBar);
	}

	/**
	 * 创建主容器.
	 */
	public LinearLayout createContainer() {
		LinearLayout layout = new LinearLayout(context);
		// A fresh layout has no params yet, so this always creates them; -1 is MATCH_PARENT.
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(-1, -1);
		}
		params.width = -1;
		params.height = -1;
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#ffffffff"));

		return layout;
	}

	/**
	 * 创建tab.
	 */
	public RelativeLayout createTabLayout() {
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Params.getmTabBarH());
		layout.setLayoutParams(params);

		LinearLayout hlayout = new LinearLayout(context);
		hlayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		hlayout.setOrientation(LinearLayout.HORIZONTAL);
		hlayout.setBackgroundColor(getResources().getColor(
				android.R.color.white));

		View divider = new View(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Params.getmDividerW(), Params.getmDividerH());
		lp.gravity = Gravity.CENTER_VERTICAL;
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(Color.parseColor("#ffc1c1c1"));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Both tabs share this params object; weight 1 each splits the width evenly around the
		// divider.
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;

		softwareTab = new TextView(context);
		softwareTab.setLayoutParams(layoutParams);
		softwareTab.setId(UIConstants.Ids.CHANNEL_ID_RECOMMAND);
		softwareTab.setGravity(Gravity.CENTER);
		softwareTab.setTextColor(Color.parseColor("#ff459e4a"));
		softwareTab.setTextSize(16);
		softwareTab.setText("精品软件");

		gameTab = new TextView(context);
		gameTab.setLayoutParams(layoutParams);
		gameTab.setPadding(Params.getmTabPaddingL(), 0, 0, 0);
		gameTab.setId(UIConstants.Ids.CHANNEL_ID_HOT);
		gameTab.setGravity(Gravity.CENTER);
		gameTab.setTextSize(16);
		gameTab.setText("热门游戏");

		softwareTab.setOnClickListener(this);
		gameTab.setOnClickListener(this);

		hlayout.addView(softwareTab);
		hlayout.addView(divider);
		hlayout.addView(gameTab);

		indicator = new View(context);
		RelativeLayout.LayoutParams rlp = null;
		// Half the screen width, one half per tab, pinned to the bottom of the tab bar.
		indicatorWidth = Params.getScreenWidth() / 2;
		rlp = new RelativeLayout.LayoutParams(indicatorWidth, Params.getmIndicatorH());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicator.setLayoutParams(rlp);
		indicator.setBackgroundColor(Color.parseColor("#ff459e4a"));

		layout.addView(hlayout);
		layout.addView(indicator);

		return layout;
	}

	/**
	 * 创建viewpager.
	 */
	public ViewPager createPager() {

		ViewPager pagerView = new ViewPager(context);
		// Height 0 with weight 1 lets the pager fill whatever the title bar and tabs leave.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);

		pagerView.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		pagerView.setLayoutParams(lp);

		return pagerView;
	}

	/**
	 * 设置ViewPager适配器.
	 */
	public void setPagerAdapter(AdPagerAdapter adapter) {
		if (adapter != null) {
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new TabPageListener(this));
		}
	}

	/**
	 * 设置标题栏事件监听器.
	 */
	public void setInfoListener(OnBackListener listener) {
		if (infoBar != null) {
			infoBar.setListener(listener);
		}
	}

	/**
	 * 释放资源.
	 */
	public void release() {

		if (infoBar != null) {
			infoBar.releaseImage();
		}

		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		if (pagerAdapter != null) {
			// Every page is destroyed before the list is cleared.
			List v = pagerAdapter.views;
			if (v != null) {
				for (Object o : v) {
					if (o != null && o instanceof OnlineWebView) {
						((OnlineWebView) o).destroy();
						o = null;
					}
				}
				v.clear();
				v = null;
			}
			pagerAdapter = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab ids follow the page order added in the constructor: recommend is page 0, hot is page
		// 1.
		switch (v.getId()) {
		case UIConstants.Ids.CHANNEL_ID_RECOMMAND:
			viewPager.setCurrentItem(0);
			break;
		case UIConstants.Ids.CHANNEL_ID_HOT:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 创建webview.
	 */
	public OnlineWebView createWebView(int id) {

		OnlineWebView view = new OnlineWebView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		view.setMinimumWidth(Params.getmWebviewMinW());
		view.setMinimumHeight(Params.getmWebviewMinH());
		view.setId(id);

		// Any other id leaves the view with no URL loaded.
		switch (id) {
		case UIConstants.Ids.CHANNEL_ID_RECOMMAND: // 软件
			view.loadUrl(buildUrl(AdConfig.URL_SOFTWARE, false));
			break;
		case UIConstants.Ids.CHANNEL_ID_HOT: // 游戏
			view.loadUrl(buildUrl(AdConfig.URL_GAME, false));
			break;
		case UIConstants.Ids.CHANNEL_ID_SEARCH:
			view.loadUrl(buildUrl(AdConfig.URL_APP_LIST, false));
			break;
		case UIConstants.Ids.CHANNEL_ID_POINTS:
			view.loadUrl(buildUrl(AdConfig.URL_WALL, true));
			break;
		}

		DetailLinkListener listener = new DetailLinkListener(this);
		view.setStatusListener(listener);

		return view;
	}

	/**
	 * 修改URL加载参数，增加版本号信息.
	 */
	private String buildUrl(String inUrl, boolean useExtra) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			// The credit wall's format takes two more arguments than the other pages.
			if (useExtra) {
				// with credit
				return String.format(inUrl, context.getPackageName(),
						packageInfo.versionCode,
						QihooAdAgent.getIntegralConvert(context),
						QihooAdAgent.getIntegralUnit(context));
			} else {
				// Example: URL_GAME with package "a.b" and versionCode 3 ends in
				// "game.html?pkg=a.b&vc=3".
				return String.format(inUrl, context.getPackageName(),
						packageInfo.versionCode);
			}

		} catch (Exception e) {
			// Any failure, including a format error, gives null.
			return null;
		}

	}
}
