/*
 * Serves a ViewPager its pages straight from the given list, using each view itself as the page
 * key. isViewFromObject therefore compares identity, and destroyItem removes that same view from
 * the container.
 */
package com.talletia.handservice.develop.ui.main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a list of views; the list is kept by reference, so a caller can reach the page views.
 */
public class SelfPagerAdapter extends PagerAdapter {
	private final List<View> viewList;

	public SelfPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	public List<View> getViewList() {
		return viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// addView throws for a child that already has a parent, so any earlier parent gives the
		// view up first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
