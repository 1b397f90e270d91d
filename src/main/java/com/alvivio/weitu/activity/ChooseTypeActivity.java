/*
 * Shows the five labels in a list through TypeAdapter and, on a tap, returns the code at the same
 * index of the parallel code array, then closes. Back closes without setting any result. Analytics
 * sessions are opened and closed in onResume and onPause.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.TypeAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * Lets the user pick a place type; answers result 502 with the type code in "type" (the codes
 * SelectPositionActivity maps back to labels).
 */
public class ChooseTypeActivity extends Activity {

	/**
	 * Parallel to TYPE_CODES: a tap at position p returns TYPE_CODES[p], so both arrays must keep
	 * the same length and order; e.g. position 1 returns "41".
	 */
	private static final String[] TYPE_NAMES = { "风景", "餐饮", "体育", "购物", "酒店" };
	private static final String[] TYPE_CODES = { "42", "41", "86", "85", "84" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is rebuilt from saved state, it hands over to SplashActivity (clearing
		// activities above it) and finishes.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.layout_type_change);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv_type = (ListView) findViewById(R.id.lv_type);
		lv_type.setAdapter(new TypeAdapter(TYPE_NAMES, this));
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(502, new Intent().putExtra("type", TYPE_CODES[position]));
				finish();
			}
		});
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
