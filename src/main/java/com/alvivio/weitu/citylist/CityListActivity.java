/*
 * Loads the city names from a string array resource into a stock one-line list and returns the
 * tapped name to the caller. The caller must check for result code 1000 rather than RESULT_OK.
 * Back finishes with no result set.
 */
package com.alvivio.weitu.citylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Lists the cities of R.array.city_name; a tap answers result 1000 with the name in "cityName".
 */
public class CityListActivity extends Activity {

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
		setContentView(R.layout.city_list_activity);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Final so the click listener can index it. The adapter and the listener read the same
		// array, so position p always returns the label shown at row p.
		final String[] cities = getResources().getStringArray(R.array.city_name);
		ListView country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
		country_lvcountry.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(1000, new Intent().putExtra("cityName", cities[position]));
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
