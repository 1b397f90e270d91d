/*
 * Each position maps to the view at that index, which instantiateItem attaches to the pager and
 * destroyItem detaches. That view is also the key object, hence the identity test in
 * isViewFromObject.
 */
package com.alvivio.weitu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views; each page is the view itself.
 */
public class DetailsPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageList;

	public DetailsPagerAdapter(ArrayList<View> pageList) {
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
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so this relies on destroyItem having removed it before
		// it is instantiated again.
		View view = pageList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
