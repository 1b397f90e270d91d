/*
 * Turns each path in the list into an ImageView page, loaded through showImage, and pages over
 * them with DetailsPagerAdapter. The indicator is updated by the page listener and also set once
 * directly after jumping to the start index. showImage is the hook a subclass overrides to load
 * from another source. It is called for every page during onCreate, before the pager has its
 * adapter.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.DetailsPagerAdapter;
import com.alvivio.weitu.net.NetMethod;
import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

import java.util.ArrayList;

/**
 * Full-screen pager over the images of "image_urls" (server paths), opened at "image_index",
 * with a "2/5" indicator.
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Created on the first showImage call and shared by all pages.
	 */
	private KJBitmap kjb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.image_detail_pager);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		// A missing list gives zero pages instead of a null dereference in the loop.
		final int count = urls == null ? 0 : urls.size();
		ArrayList<View> pageList = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			showImage(iv, urls.get(i));
			pageList.add(iv);
		}
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new DetailsPagerAdapter(pageList));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + count);
			}
		});
		pager.setCurrentItem(index);
		// Set directly for the opening page, read back from the pager; e.g. image_index 1 of five
		// paths shows "2/5".
		indicator.setText((pager.getCurrentItem() + 1) + "/" + count);
	}

	/** Loads one image into its page. */
	protected void showImage(ImageView iv, String url) {
		if (kjb == null) {
			// The library's static cache path is set before the first KJBitmap is built from a
			// BitmapConfig.
			BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
			kjb = new KJBitmap(new BitmapConfig());
		}
		// The path is appended to NetMethod.baseNetAddress, so entries must be relative to the
		// server.
		kjb.display(iv, NetMethod.baseNetAddress + url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
