/*
 * Shows a splash screen while it sets up app-wide services and state: analytics, the cache folder,
 * the speech utility, the device id, the image loader with an unlimited disk cache, the share SDK
 * and the screen size kept in WeiTuApp. After 2000 ms a posted task routes once. It opens the
 * guide on first launch, the login screen when no user id is saved, and otherwise the main screen
 * with the saved user fields loaded into WeiTuApp. Back presses are ignored, so the routing is the
 * only way out.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.alvivio.weitu.R;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SplashActivity extends Activity {
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟
		MobclickAgent.openActivityDurationTrack(false);
		// 创建文件根目录
		CommonUtils.createFileFolder(Environment.getExternalStorageDirectory() + "/weitu/kjbCache/");
		// 讯飞语音
		SpeechUtility.createUtility(SplashActivity.this, "appid= YOUR_APP_ID");

		// 获取手机型号
		String phoneName = Build.MODEL;
		// 获取手机品牌
		String brand = Build.BRAND;
		Log.e("手机品牌--------", brand + "");
		Log.e("手机型号--------", phoneName + "");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Kept in a static field so other screens can read the device id without asking the system
		// again.
		WeiTuApp.imei = tm.getDeviceId();
		// UniversalImageLoader 图片加载框架初始化
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"weitu/image/imageCache");
		// Image loader threads run at NORM_PRIORITY - 2, which is 3, below the UI thread.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).discCache(new UnlimitedDiscCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);

		// ShareSDK初始化
		ShareSDK.initSDK(this);

		// 获取屏幕高宽
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Width and height of the default display in pixels, stored for other screens.
		WeiTuApp.screenWidth = display.getWidth();
		WeiTuApp.screenHeight = display.getHeight();

		setContentView(R.layout.layout_splashactivity);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("isFirstUse", MODE_PRIVATE);
				// The default true sends a launch with no saved flag to the guide; the flag is
				// committed as false first, so the guide shows only once.
				boolean first = sp.getBoolean("first", true);
				if (first) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("first", false);
					edit.commit();
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					SharedPreferences sp_user = getSharedPreferences("userInfo", MODE_PRIVATE);
					// A saved id of 0, or no id at all, counts as no logged-in user.
					int userId = sp_user.getInt("userId", 0);
					if (userId == 0) {
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						WeiTuApp.userId = sp_user.getInt("userId", 0);
						WeiTuApp.userIcon = sp_user.getString("userIcon", "");
						WeiTuApp.nicName = sp_user.getString("nicName", "");
						Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}, 2000);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recreated splash posts its own routing; the old one must not open a second screen.
		handler.removeCallbacksAndMessages(null);
	}

}
