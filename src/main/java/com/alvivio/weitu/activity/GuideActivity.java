/*
 * Builds one inflated page per entry of GUIDE_IMAGES and hands the list to DetailsPagerAdapter,
 * which shows those views as they are. Only the page built for the last index has its start button
 * made visible, given a background and wired. The other pages keep whatever the item layout sets
 * for that button. Leaving through the button finishes the guide, so back does not return to it.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.DetailsPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * First-run guide: three pages to swipe through; the button on the last page opens the login
 * screen.
 */
public class GuideActivity extends Activity {

	/**
	 * Page order follows this array; adding an image moves the start button to the new last page.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is rebuilt from saved state, it restarts from SplashActivity and
		// finishes.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.layout_guideactivity);
		ArrayList<View> pageList = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.guide_viewpager_item, null);
			((ImageView) page.findViewById(R.id.img_guide)).setImageResource(GUIDE_IMAGES[i]);
			View btn_start = page.findViewById(R.id.btn_start);
			// Example: with three images only i == 2 takes this branch.
			if (i == GUIDE_IMAGES.length - 1) {
				btn_start.setBackgroundResource(R.drawable.bg_guide_button);
				btn_start.setVisibility(View.VISIBLE);
				btn_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this, LoginActivity.class));
						finish();
					}
				});
			}
			pageList.add(page);
		}
		ViewPager viewpager_guide = (ViewPager) findViewById(R.id.viewpager_guide);
		viewpager_guide.setAdapter(new DetailsPagerAdapter(pageList));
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
