/*
 * Hosts the app's main screen: a bottom bar of four tabs that swap fragments in one content area,
 * plus a button that opens RecordActivity. On creation it starts AMap location updates, downloads
 * the user's icon if it is not cached, and fetches the user's page data into static WeiTuApp
 * fields. onLocationChanged stores each good fix and flags the first one. A polling thread started
 * in onResume waits for that flag and then signals the handler, which reports the city to the
 * server once. Tab taps go through changeType for the bar's look, setTabSelection for fragments
 * and twiceClick for double-tap broadcasts.
 */
package com.alvivio.weitu.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.MyPageInfo;
import com.alvivio.weitu.homefragment.HomePageFragment;
import com.alvivio.weitu.homefragment.RecordFragment;
import com.alvivio.weitu.homefragment.SearchFragment;
import com.alvivio.weitu.homefragment.UserNewFragment;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.UserInfo;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.velrinex.special.SpecialFragment;

import java.io.File;

public class BaseActivity extends FragmentActivity implements
		AMapLocationListener, View.OnClickListener {

	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares it with the
	 * current time.
	 */
	private long exitTime = 0;
	private LocationManagerProxy mLocationManagerProxy;
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * Lets onLocationChanged set WeiTuApp.isLocationSucceed on the first good fix only.
	 */
	private boolean isFirst = true;

	private FragmentManager fragmentManager;
	private HomePageFragment homePageFragment;
	private SearchFragment searchFragment;
	private UserNewFragment usernewFragment;
	private RecordFragment recordFragment;
    private SpecialFragment specialFragment;
    
	public static String place = "";
	public static String placeName = "";

	private HttpUtils http;

	private View btn_record, btn_special, btn_main;
	private TextView tv_wo, tv_search, tv_special, tv_main;
	private ImageView img_wo, img_search, img_special, img_main;

	private File fileUserIcon;
	/**
	 * Created in onCreate before the icon file inside it is checked or downloaded.
	 */
	private String userIconFolder = Environment.getExternalStoragePublicDirectory("weitu/UserImage/").getAbsolutePath();

	/**
	 * Seconds counted by the onResume polling thread. It is never reset, so once it reaches 5 any
	 * later thread exits after its first sleep without signalling.
	 */
	private int countTime = 0;

	/**
	 * Number of the tab currently shown in the bar: 1 main, 2 search, 3 special, 4 user. These
	 * differ from setTabSelection's indexes, which are 1, 2, 4 and 5.
	 */
	private int selectorNum = 1;

	/**
	 * Per-tab double-tap state used by twiceClick: tap count, time of the first tap, and the
	 * result last broadcast.
	 */
	private int countOfMain = 0;
	private long firstTimeOfMain = 0L;
	private boolean secondClickOfMain = false;

	private int countOfWo = 0;
	private long firstTimeOfWo = 0L;
	private boolean secondClickOfWo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are not restored: this instance closes when recreated (below), and a
		// restored HomePageFragment would open a second splash.
		super.onCreate(null);
		setContentView(R.layout.layout_baseactivity);

		// When the system recreates this activity, the flow goes back through SplashActivity and
		// this instance closes. CLEAR_TOP clears any activities above an existing instance of it in
		// the task.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		homePageFragment = null;
		searchFragment = null;
		usernewFragment = null;
		specialFragment = null;

		// 5000 ms connection timeout; a cache expiry of 0 keeps GET responses from being served
		// from the cache.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);

		// Static reference that lets other code reach this activity.
		WeiTuApp.BASE_ACTIVITY = this;

		CommonUtils.createFileFolder(userIconFolder);
		// Cached icon path, keyed by user id; the same path is the download target below.
		fileUserIcon = new File(Environment.getExternalStorageDirectory()
				+ "/weitu/UserImage/" + WeiTuApp.userId + ".png");

		UmengUpdateAgent.forceUpdate(this);

		// 获取屏幕尺寸
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Screen width in pixels, kept statically for other screens.
		UserInfo.screenWidth = width;

		// Location must start before initView, because initView shows the first tab.
		initLocation();
		fragmentManager = getSupportFragmentManager();

		initView();

		// 第一次进入或者不存在
		if (!fileUserIcon.exists()) {
			// Uses whatever WeiTuApp.userIcon holds now, before the page request below can update
			// it. Both callbacks are empty, so a failed download is retried on the next creation,
			// when the file still does not exist.
			http.download(NetMethod.baseNetAddress + WeiTuApp.userIcon,
					Environment.getExternalStorageDirectory()
							+ "/weitu/UserImage/" + WeiTuApp.userId + ".png",
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		}

		/* 用户个人页面接口请求 */
		RequestParams param = new RequestParams();
		param.addQueryStringParameter("userId", "" + WeiTuApp.userId);
		String url = NetMethod.getUrl("mypage1.app");

		http.send(HttpRequest.HttpMethod.GET, url, param, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CommonInfo commontInfo = JSON.parseObject(responseInfo.result,
						CommonInfo.class);

				// Both a null and an empty data field leave every WeiTuApp value unchanged.
				if (null != commontInfo.getData()) {
					if (!"".equals(commontInfo.getData())) {
						MyPageInfo pageInfo = JSON.parseObject(
								commontInfo.getData(), MyPageInfo.class);
						WeiTuApp.nicName = pageInfo.getRealname();
						Log.e("pageInfo.getRealname()", ""
								+ pageInfo.getRealname());
						WeiTuApp.fans = pageInfo.getFensi();
						WeiTuApp.attentionCount = pageInfo.getGuanzhu();
						WeiTuApp.userIcon = pageInfo.getUserImage();
						Log.e("BaseActivity----pageInfo.getGender", ""
								+ pageInfo.getGender());
						// A gender of 1 maps to sex true; any other value, including a missing
						// one, maps to false.
						if (1 == pageInfo.getGender()) {
							WeiTuApp.sex = true;
						} else {
							WeiTuApp.sex = false;
						}

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("获取数据失败", "-----------");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 恢复时在定位成功后上报所在城市；如果是从首页跳转过来，则选中搜索页
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟分析

		// Polls once a second, up to four checks, for the first location fix. On success it posts
		// message 222, because the request is sent from the handler on the main thread.
		if (!WeiTuApp.isSendLocation) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(1000);
							countTime++;
							if (countTime < 5) {
								if (WeiTuApp.isLocationSucceed) {
									handler.sendEmptyMessage(222);
									break;
								}
							} else {
								break;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});

			thread.start();
		}

		// The flag is not cleared here, so every resume while it stays true switches back to the
		// search tab.
		if (WeiTuApp.isFromHome) {
			changeType(img_main, tv_main, false, 1);
			changeType(img_special, tv_special, false, 3);
			changeType(img_search, tv_search, true, 2);
			changeType(img_wo, tv_wo, false, 4);
			selectorNum = 2;
			setTabSelection(2);
		}
	}

	/**
	 * Message 222 reports the current city with the user id. Only a successful response sets
	 * isSendLocation, so after a failure the next onResume polls again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 222:
				RequestParams param = new RequestParams();
				param.addQueryStringParameter("comefrom", WeiTuApp.city);
				Log.e("传递的参数", "" + WeiTuApp.city);
				param.addQueryStringParameter("userId",
						String.valueOf(WeiTuApp.userId));
				Log.e("传递的参数", "" + WeiTuApp.userId);

				String url = NetMethod.getUrl("addComeform.app");
				http.send(HttpRequest.HttpMethod.GET, url, param,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								WeiTuApp.isSendLocation = true;
								Log.e("地址信息发送成功", "" + responseInfo.result);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟分析
	}

	/**
	 * 已存在的BaseActivity intent起动新的activity时起动此函数
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this newest one.
		setIntent(intent);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Registers this activity as the listener; fixes arrive in
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 10, this);
		mLocationManagerProxy.setGpsEnable(true);
	}

	/**
	 * 初始化导航
	 */
	private void initView() {

		btn_special = findViewById(R.id.btn_special);
		btn_special.setOnClickListener(BaseActivity.this);
		img_special = (ImageView) findViewById(R.id.img_special);
		tv_special = (TextView) findViewById(R.id.tv_special);

		btn_main = findViewById(R.id.btn_main);
		btn_main.setOnClickListener(BaseActivity.this);
		img_main = (ImageView) findViewById(R.id.img_main);
		tv_main = (TextView) findViewById(R.id.tv_main);

		View btn_search = findViewById(R.id.btn_search);
		btn_search.setOnClickListener(BaseActivity.this);
		img_search = (ImageView) findViewById(R.id.img_search);
		tv_search = (TextView) findViewById(R.id.tv_search);

		btn_record = findViewById(R.id.btn_record);
		btn_record.setOnClickListener(BaseActivity.this);

		View btn_wo = findViewById(R.id.btn_wo);
		btn_wo.setOnClickListener(BaseActivity.this);
		img_wo = (ImageView) findViewById(R.id.img_wo);
		tv_wo = (TextView) findViewById(R.id.tv_wo);

		// Start state: main tab highlighted and HomePageFragment shown. Tab numbers 1 and 1 match
		// here.
		changeType(img_main, tv_main, true, 1);
		changeType(img_search, tv_search, false, 2);
		changeType(img_wo, tv_wo, false, 4);
		changeType(img_special, tv_special, false, 3);
		selectorNum = 1;
		setTabSelection(1);
	}

	/*
	 * 1-首页 2-搜索 4-专题 5-我的
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Fragments are created on first use and then only shown or hidden, so each keeps its
		// state between tab switches. Index 3 or any unlisted value falls to default, and the
		// transaction only hides fragments.
		switch (index) {
		case 1:
			if (homePageFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				homePageFragment = new HomePageFragment();
				transaction.add(R.id.layout_content, homePageFragment);
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(homePageFragment);
			}
			break;

		case 2:
			if (searchFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				searchFragment = new SearchFragment();
				transaction.add(R.id.layout_content, searchFragment);
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(searchFragment);
			}
			break;

		case 4:
			if (specialFragment == null) {
				specialFragment = new SpecialFragment();
				transaction.add(R.id.layout_content, specialFragment);
			} else {
				transaction.show(specialFragment);
			}
			break;

		case 5:
			if (usernewFragment == null) {
				usernewFragment = new UserNewFragment();
				transaction.add(R.id.layout_content, usernewFragment);
			} else {
				transaction.show(usernewFragment);
			}
			break;

		default:
			break;
		}

		// commit schedules the transaction instead of running it at once, so the fragment change
		// shows after this method returns.
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden. A null field means that tab was never opened.
		if (homePageFragment != null) {
			transaction.hide(homePageFragment);
		}

		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}

		if (usernewFragment != null) {
			transaction.hide(usernewFragment);
		}

		if (specialFragment != null) {
			transaction.hide(specialFragment);
		}

	}

	/**
	 * Methods of the platform location listener, left empty because updates come through the AMap
	 * callback below.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		int error = amapLocation.getAMapException().getErrorCode();
		Log.e("定位的错误编码",""+error);
		// A fix counts only when the error code is 0 and a city code is present. Otherwise every
		// stored value keeps its last good fix.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0
				&& null != amapLocation.getCityCode()) {

			// The same fix is copied into UserInfo, WeiTuApp and this activity's public fields for
			// other code to read.
			UserInfo.cityCode = amapLocation.getCityCode();
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			UserInfo.latitude = amapLocation.getLatitude();
			UserInfo.longitude = amapLocation.getLongitude();
			UserInfo.LocationName = amapLocation.getPoiName();
			WeiTuApp.userLng = amapLocation.getLongitude();
			WeiTuApp.userLat = amapLocation.getLatitude();
			WeiTuApp.cityCode = amapLocation.getCityCode();

			String address = amapLocation.getAddress();
			Log.e("----------", "" + address);
			amapLocation.getPoiName();
			Log.e("----------", "" + address);

			WeiTuApp.city = amapLocation.getCity();

			Log.e("BaseActivity定位得到的经纬度", "纬度：" + latitude + ",经度:" + longitude + address);

			// Sets the success flag only once. The onResume thread reads it, and the handler then
			// sends WeiTuApp.city.
			if (isFirst) {
				WeiTuApp.isLocationSucceed = true;
				isFirst = false;
			}
		}
	}

	/**
	 * 销毁定位
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops updates and releases the proxy so no callbacks arrive after destruction. The null
		// check covers a proxy already cleared.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;

		Log.e("销毁了", "onDestroy");

	}

	@Override
	public void onClick(View v) {
		Intent nextIntent;
		switch (v.getId()) {
		// Each tab branch runs only when the tab is not already selected. It highlights one tab,
		// dims the other three, then shows the fragment. Example: btn_special sets selectorNum 3
		// but calls setTabSelection(4), and btn_wo sets 4 but calls setTabSelection(5).
		case R.id.btn_main:
			if (selectorNum != 1) {
				changeType(img_main, tv_main, true, 1);
				changeType(img_search, tv_search, false, 2);
				changeType(img_wo, tv_wo, false, 4);
				changeType(img_special, tv_special, false, 3);
				selectorNum = 1;
				setTabSelection(1);
			}
			// Runs even when the tap has just switched to main, so a switching tap counts as the
			// first of a double tap.
			twiceClick("action_twice_click_of_main");
			break;
		case R.id.btn_search:
			if (selectorNum != 2) {
				changeType(img_main, tv_main, false, 1);
				changeType(img_search, tv_search, true, 2);
				changeType(img_wo, tv_wo, false, 4);
				changeType(img_special, tv_special, false, 3);
				selectorNum = 2;
				setTabSelection(2);
			}
			break;
		// Opens a separate activity and leaves selectorNum and the bar unchanged.
		case R.id.btn_record:
			 MobclickAgent.onEvent(this, "speak");
				 nextIntent = new Intent(this, RecordActivity.class);
				 this.startActivity(nextIntent);
			
			break;
		case R.id.btn_special:
			if (selectorNum != 3) {
				changeType(img_special, tv_special, true, 3);
				changeType(img_main, tv_main, false, 1);
				changeType(img_search, tv_search, false, 2);
				changeType(img_wo, tv_wo, false, 4);
				selectorNum = 3;
				setTabSelection(4);
			}
			
			break;
		case R.id.btn_wo:
			if (selectorNum != 4) {
				changeType(img_main, tv_main, false, 1);
				changeType(img_search, tv_search, false, 2);
				changeType(img_wo, tv_wo, true, 4);
				changeType(img_special, tv_special, false, 3);
				selectorNum = 4;
				setTabSelection(5);
			}
			twiceClick("action_twice_click_of_wo");
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * 判断双击
	 * 
	 */
	private void twiceClick(String action) {

		// Both branches use the same logic with separate fields. A tap more than 300 ms after the
		// stored first tap resets the count, so only two taps within 300 ms reach count 2 and
		// broadcast. Example: taps at 1000 and 1200 ms give a 200 ms gap and broadcast true. Taps
		// at 1000 and 1500 ms reset the count, so 1500 becomes a new first tap.
		if (action.equals("action_twice_click_of_main")) {

			if (firstTimeOfMain != 0L
					&& System.currentTimeMillis() - firstTimeOfMain > 300L) {
				countOfMain = 0;
			}
			countOfMain++;

			if (countOfMain == 1) {
				firstTimeOfMain = System.currentTimeMillis();

			} else if (countOfMain == 2) {
				// At exactly 300 ms the count is not reset, but this test fails. The broadcast
				// then carries the previous value, because secondClick is never set back to false.
				if (System.currentTimeMillis() - firstTimeOfMain < 300L) {
					secondClickOfMain = true;
				}
				countOfMain = 0;
				firstTimeOfMain = 0;

				// Receivers listen for this action string, so it must match theirs exactly.
				Intent intent = new Intent("action_twice_click_of_main");
				intent.putExtra("secondClickOfMain", secondClickOfMain);
				sendBroadcast(intent);
			}

		} else if (action.equals("action_twice_click_of_wo")) {

			if (firstTimeOfWo != 0L
					&& System.currentTimeMillis() - firstTimeOfWo > 300L) {
				countOfWo = 0;
			}
			countOfWo++;

			if (countOfWo == 1) {
				firstTimeOfWo = System.currentTimeMillis();

			} else if (countOfWo == 2) {
				if (System.currentTimeMillis() - firstTimeOfWo < 300L) {
					secondClickOfWo = true;
				}
				countOfWo = 0;
				firstTimeOfWo = 0;

				Intent intent = new Intent("action_twice_click_of_wo");
				intent.putExtra("secondClickOfWo", secondClickOfWo);
				sendBroadcast(intent);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from the POI search with the search result code is only logged. The tabs are
		// not changed.
		if (requestCode == UserInfo.requestCode_toPoiSearch
				&& resultCode == UserInfo.resultCode_toFmSearch) {
			Log.e("搜索那边回来的", "--------------!!!fafkla");
			Log.e("requestCode，resultCode", requestCode + "，" + resultCode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. Example: presses at 10000 and 11500 ms are 1500 ms apart,
		// within 2000, so the app exits. Presses at 10000 and 12500 ms show the toast again and
		// reset exitTime.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Lets the analytics library save its data before finish and System.exit end the
				// process.
				MobclickAgent.onKillProcess(this);

				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void changeType(ImageView image, TextView tv, boolean isSelector,
			int type) {
		// type picks the tab (1 main, 2 search, 3 special, 4 user). A selected tab gets its
		// selected icon and the highlight colour, and an unselected one gets the normal icon and
		// white. Other values change nothing.
		switch (type) {
		case 1:
			if (isSelector) {
				image.setImageResource(R.drawable.img_main_home_selected);
				tv.setTextColor(getResources().getColor(R.color.color_home_selected));
			} else {
				image.setImageResource(R.drawable.img_main_home_normal);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		case 2:
			if (isSelector) {
				image.setImageResource(R.drawable.img_main_search_selected);
				tv.setTextColor(getResources().getColor(R.color.color_home_selected));
			} else {
				image.setImageResource(R.drawable.img_main_search_normal);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case 3:
			if (isSelector) {
				image.setImageResource(R.drawable.img_main_special_selected);
				tv.setTextColor(getResources().getColor(
						R.color.color_home_selected));
			} else {
				image.setImageResource(R.drawable.img_main_special_normal);
				tv.setTextColor(getResources()
						.getColor(R.color.white));
			}
			break;

		case 4:
			if (isSelector) {
				image.setImageResource(R.drawable.img_main_user_selected);
				tv.setTextColor(getResources().getColor(
						R.color.color_home_selected));
			} else {
				image.setImageResource(R.drawable.img_main_user_normal);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		default:
			break;
		}
	}
}
