/*
 * Each position shows the list's view at that index. Because POSITION_NONE makes the pager destroy
 * and recreate pages, a view may still be attached when it is requested again. instantiateItem
 * therefore detaches it from any parent first, since adding a view that already has a parent
 * throws IllegalStateException.
 */
package com.alvivio.weitu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a list of views that the caller refills in place. getItemPosition answers
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page from the list.
 */
public class SpecialMapViewPagerAdapter extends PagerAdapter {

	private List<View> pageList;

	public SpecialMapViewPagerAdapter(List<View> pageList) {
		this.pageList = pageList;
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every existing page is reported as gone, so a change to the list never leaves a stale
		// page on screen, at the cost of recreating all pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageList.get(position);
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
