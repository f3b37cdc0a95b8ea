package com.qihoo.gamead;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

	public List views = null;
	
	public AdPagerAdapter() {
		views = new ArrayList();
	}

	public void addPage(View view) {
		// Null views are skipped, so every index below getCount holds a view.
		if(view != null) {
			views.add(view);
		}
	}

	@Override
	public void destroyItem(View container, int position, Object obj) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position), 0);
		// The view itself is the page key, which isViewFromObject compares by identity.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, matching the empty restoreState.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
