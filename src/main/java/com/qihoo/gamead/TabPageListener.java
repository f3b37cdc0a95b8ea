package com.qihoo.gamead;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;

/**
 * 
 * <code>TabPageListener.java</code> <b>描述: </b> ViewPager控件页面监听
 * 
 */
public class TabPageListener implements ViewPager.OnPageChangeListener {

	final AdBannerView owner;

	/**
	 * The distance the indicator slides between the two tabs: one indicator width, read once when
	 * the listener is built.
	 */
	int startX;

	public TabPageListener(AdBannerView owner) {
		this.owner = owner;
		startX = owner.indicatorWidth;
	}

	public void onPageScrolled(int i, float f, int j) {

	}

	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageSelected(int position) {

		// Both tab labels are reset to black first, and then only the selected one is tinted
		// green.
		TranslateAnimation animation = null;
		owner.softwareTab.setTextColor(Color.parseColor("#FF000000"));
		owner.gameTab.setTextColor(Color.parseColor("#FF000000"));

		switch (position) {
		case 0:
			// A slide is made only when the selection moves from the other tab, so the indicator
			// runs between 0 and startX.
			if (owner.currentTab == 1) {
				animation = new TranslateAnimation(startX, 0, 0, 0);
			}

			owner.softwareTab.setTextColor(Color.parseColor("#ff459e4a"));
			break;
		case 1:
			if (owner.currentTab == 0) {
				animation = new TranslateAnimation(0, startX, 0, 0);
			}

			owner.gameTab.setTextColor(Color.parseColor("#ff459e4a"));
			break;
		}

		// Updated before the animation starts, so the next selection is compared against this
		// page.
		owner.currentTab = position;
		animation.setFillAfter(true);
		animation.setDuration(300);
		owner.indicator.startAnimation(animation);

	}
}
