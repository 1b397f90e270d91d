/*
 * A ViewPager subclass that adds no behaviour of its own: each of its two constructors passes its
 * arguments straight to ViewPager.
 */
package com.alvivio.weitu.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 嵌套在ListView中显示图片的ViewPager
 * @ClassName: ViewPagerInListView
 */
public class ViewPagerInListView extends ViewPager {

	public ViewPagerInListView(Context context) {
		super(context);
	}

	public ViewPagerInListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
