/*
 * Wires the back button to finish and loads the terms into the WebView once in onCreate. Analytics
 * calls bracket the time the screen is in the foreground.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alvivio.weitu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The terms of use, shown in a WebView from a string resource.
 */
public class TreatyActivity extends Activity implements View.OnClickListener {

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
		setContentView(R.layout.treaty);
		findViewById(R.id.btn_back).setOnClickListener(this);
		WebView treaty_web_view = (WebView) findViewById(R.id.treaty_web_view);
		// With a null base URL and the text/html type, the string resource is rendered as HTML in
		// UTF-8, so markup in treaty_text is interpreted instead of shown.
		treaty_web_view.loadDataWithBaseURL(null, getString(R.string.treaty_text), "text/html", "utf-8", null);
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
