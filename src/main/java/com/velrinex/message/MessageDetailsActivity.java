/*
 * Shows one system message. It reads the SystemMessageDetails parcelled under "details" and fills
 * the title, time and content views, and back is its only action.
 */
package com.velrinex.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * One system message ("details" extra): title, date and content.
 */
public class MessageDetailsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the system recreates the activity, it starts the splash screen with CLEAR_TOP and
		// finishes this screen.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.layout_msgdetails);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The caller must put a SystemMessageDetails under "details"; the three views below are
		// filled straight from it.
		SystemMessageDetails details = getIntent().getParcelableExtra("details");
		((TextView) findViewById(R.id.tv_system_title)).setText(details.getTitle());
		((TextView) findViewById(R.id.tv_time)).setText(details.getDate());
		((TextView) findViewById(R.id.tv_content)).setText(details.getContent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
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
