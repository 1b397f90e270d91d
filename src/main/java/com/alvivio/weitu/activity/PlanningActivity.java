/*
 * Reads both extras once in onCreate, shows them as text, and handles both buttons in a single
 * onClick. The route button builds a geo: query from the stored values and starts it only if some
 * app can take it; otherwise it shows a toast.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivio.weitu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows a record's place ("address" and the "place" coordinate string); planing_type hands the
 * place to the device's map app for the route. "place" is the record's coordinate as the server
 * returns it, "lat,lng" (the upload sends "lng,lat"; the server stores both and answers lat
 * first), the order a geo: query takes.
 */
public class PlanningActivity extends Activity implements View.OnClickListener {

	/**
	 * Inserted into the geo query as is, without encoding.
	 */
	private String place;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.planningactivity_layout);
		place = getIntent().getStringExtra("place");
		address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.tv_address)).setText(address);
		((TextView) findViewById(R.id.tv_position)).setText(place);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.planing_type).setOnClickListener(this);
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
		case R.id.planing_type:
			// Example: place "30.5,114.3" and address "A B" give geo:0,0?q=30.5,114.3(A%20B); only
			// the label in brackets is encoded.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + place + "(" + Uri.encode(address) + ")"));
			// Checking for a handler first keeps startActivity from throwing
			// ActivityNotFoundException when no app handles geo: URIs.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(this, "未找到地图应用", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
