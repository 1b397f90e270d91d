/*
 * Hosts a single SpecialListFragment for one channel. onCreate copies the "type", "id" and "title"
 * extras from the launching Intent into the fragment's arguments, sets the bar title and puts the
 * fragment in R.id.frame. Back finishes the screen.
 */
package com.velrinex.special;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts SpecialListFragment for one channel: the "type", "id" and "title" extras are passed on
 * as the fragment's arguments, and the title is shown in the bar.
 */
public class SpecialBaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates this screen, it starts the splash screen with CLEAR_TOP.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		setContentView(R.layout.layout_specialbase);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		Bundle arguments = new Bundle();
		// The extras are read as strings, so one that is missing or was put with another type
		// arrives as null.
		arguments.putString("type", getIntent().getStringExtra("type"));
		arguments.putString("id", getIntent().getStringExtra("id"));
		arguments.putString("title", getIntent().getStringExtra("title"));
		SpecialListFragment fragment = new SpecialListFragment();
		fragment.setArguments(arguments);
		// replace clears whatever the frame already holds, such as a fragment restored from saved
		// state, so only this new fragment remains.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
