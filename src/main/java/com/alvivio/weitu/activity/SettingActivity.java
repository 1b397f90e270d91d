/*
 * Shows the signed-in user's avatar, name, sex and home town together with an earphone-mode
 * switch, and handles leaving the account. onCreate seeds the profile fields from static values on
 * WeiTuApp and the switch from the "EarphoneStyle" preferences, then initView binds the views and
 * renders them. Each onResume calls reloadData, which replaces those fields with any values saved
 * in the "userInfo" preferences and renders the profile again, so edits made in
 * SettingUserActivity appear on return. Clicks on the back arrow, profile row, switch and exit row
 * all go through one shared listener.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * 设置界面
 */
public class SettingActivity extends Activity {
	// 返回按钮
	private ImageView setting_back_iv = null;
	// 用户信息栏目
	private RelativeLayout setting_user_rlayout = null;
	// 用户头像
	private CircleImageView setting_user_icon_civ = null;
	// 用户姓名
	private TextView setting_user_name_tv = null;
	// 用户性别
	private ImageView setting_user_sex_iv = null;
	// 用户居住地
	private TextView setting_user_address_tv = null;
	// 耳机模式选项
	private ImageView setting_earphone_style_iv = null;
	// 退出当前帐号选项
	private RelativeLayout setting_exit_rlayout = null;

	// app全局操作类
	private WeiTuApp app = null;

	// 用户id号
	private int setting_user_id = 0;
	// 用户头像
	private String setting_user_icon_str = "";
	// 用户姓名
	private String setting_user_name_str = "";
	// 用户性别
	private boolean setting_user_sex_bln = true;
	// 居住地
	private String setting_user_address_str = "";

	// kjbitmap处理对象
	private KJBitmap kjbitmap = null;
	// 用户头像默认样式
	private Drawable img_default_user = null;

	// 耳机模式偏好设置对象
	private SharedPreferences spEarphone = null;

	// 耳机模式开关状态值（false-关闭 true-开启） 默认false
	private boolean earphone_style_bln = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system is recreating this screen, so the app restarts from
		// SplashActivity. The code below still runs, so every view is bound before the activity is
		// torn down.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// 获取app对象
		app = (WeiTuApp) this.getApplication();
		// 获取用户id号
		setting_user_id = WeiTuApp.userId;
		// 获取用户头像
		setting_user_icon_str = WeiTuApp.userIcon;
		// 获取用户姓名
		setting_user_name_str = WeiTuApp.nicName;
		// 获取用户性别
		setting_user_sex_bln = WeiTuApp.sex;
		// 获取用户居住地
		setting_user_address_str = WeiTuApp.comeFrom;
		// Logs the home town taken from WeiTuApp, before reloadData may replace it with the stored
		// preference.
		Log.e("setting_user_address_str: ", "" + setting_user_address_str);

		// 获取耳机模式偏好设置对象
		spEarphone = getSharedPreferences("EarphoneStyle", MODE_PRIVATE);
		// 获取耳机开关状态值（false-关闭 true-开启） 默认false
		earphone_style_bln = spEarphone.getBoolean("EarphoneStyleBln", false);

		// The layout has to be set before initView, because initView looks up every view by id.
		setContentView(R.layout.setting_activity);
		initView();
	}

	/**
	 * 初始化UI结构
	 */
	private void initView() {
		// 设置kjb缓存文件夹名称
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		// 实例化BitmapConfig对象
		BitmapConfig config_kjb = new BitmapConfig();
		// 实例化图片处理对象
		kjbitmap = new KJBitmap(config_kjb);
		// 设置默认用户头像图片的样式
		img_default_user = this.getResources().getDrawable(R.drawable.usericon);

		// 返回按钮
		setting_back_iv = (ImageView) findViewById(R.id.setting_back_iv);
		// 用户信息栏目
		setting_user_rlayout = (RelativeLayout) findViewById(R.id.setting_user_rlayout);
		// 用户头像
		setting_user_icon_civ = (CircleImageView) findViewById(R.id.setting_user_icon_civ);
		// 用户姓名
		setting_user_name_tv = (TextView) findViewById(R.id.setting_user_name_tv);
		// 用户性别
		setting_user_sex_iv = (ImageView) findViewById(R.id.setting_user_sex_iv);
		// 用户居住地
		setting_user_address_tv = (TextView) findViewById(R.id.setting_user_address_tv);
		// 耳机模式选项
		setting_earphone_style_iv = (ImageView) findViewById(R.id.setting_earphone_style_iv);
		// 退出当前帐号选项
		setting_exit_rlayout = (RelativeLayout) findViewById(R.id.setting_exit_rlayout);

		// 绑定监听事件
		setting_back_iv.setOnClickListener(clickListener);
		// All four clickable views share clickListener, which tells them apart by view id.
		setting_user_rlayout.setOnClickListener(clickListener);
		setting_earphone_style_iv.setOnClickListener(clickListener);
		setting_exit_rlayout.setOnClickListener(clickListener);

		// 绑定用户头像图片
		setting_user_icon_civ.setTag("" + NetMethod.baseNetAddress + setting_user_icon_str);
		// The same default drawable is shown while loading and when loading fails, so an empty or
		// unreachable icon path still shows the stock avatar. Width and height are passed as 0.
		kjbitmap.display(setting_user_icon_civ, NetMethod.baseNetAddress + setting_user_icon_str, 0, 0, img_default_user, img_default_user, new BitmapCallBack() {

			@Override
			public void onPreLoad() {
				super.onPreLoad();
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				super.onSuccess(bitmap);
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
			}

		});

		// 绑定用户姓名数据
		setting_user_name_tv.setText(setting_user_name_str);
		// 绑定用户居住地数据
		setting_user_address_tv.setText(setting_user_address_str);

		// 绑定用户性别样式
		if (setting_user_sex_bln) {
			// true shows the male icon and false the female icon. The field defaults to true
			// before WeiTuApp.sex is read.
			setting_user_sex_iv.setImageResource(R.drawable.setting_male_green);
		} else {
			setting_user_sex_iv.setImageResource(R.drawable.setting_female_red);
		}

		// 绑定耳机模式选项开关样式
		if (earphone_style_bln) {
			// The switch icon is drawn here and redrawn only in the click handler; reloadData
			// leaves it alone.
			setting_earphone_style_iv.setImageResource(R.drawable.setting_earphone_style_yes);
		} else {
			setting_earphone_style_iv.setImageResource(R.drawable.setting_earphone_style_no);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onResume also runs right after onCreate, so on first show the profile is bound twice:
		// once from WeiTuApp in initView and once here.
		reloadData();
	}

	/**
	 * 从偏好设置中重新加载数据
	 */
	private void reloadData() {
		// 获取用户偏好设置对象
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);

		// 用户头像
		setting_user_icon_str = sp.getString("userIcon", setting_user_icon_str);
		// 用户姓名
		setting_user_name_str = sp.getString("nicName", setting_user_name_str);
		// 用户性别
		setting_user_sex_bln = sp.getBoolean("sex", setting_user_sex_bln);
		// 用户居住地
		setting_user_address_str = sp.getString("userComeFrom", setting_user_address_str);

		// 绑定用户头像图片
		setting_user_icon_civ.setTag("" + NetMethod.baseNetAddress + setting_user_icon_str);
		// Reloads the avatar from the path read in reloadData, which picks up a new icon saved by
		// the profile editor.
		kjbitmap.display(setting_user_icon_civ, NetMethod.baseNetAddress + setting_user_icon_str, 0, 0, img_default_user, img_default_user, new BitmapCallBack() {

			@Override
			public void onPreLoad() {
				super.onPreLoad();
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				super.onSuccess(bitmap);
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
			}

		});

		// 绑定用户姓名数据
		setting_user_name_tv.setText(setting_user_name_str);
		// 绑定用户居住地数据
		setting_user_address_tv.setText(setting_user_address_str);

		// 绑定用户性别样式
		if (setting_user_sex_bln) {
			// Redrawn because the stored sex may differ from the WeiTuApp value used in initView.
			setting_user_sex_iv.setImageResource(R.drawable.setting_male_green);
		} else {
			setting_user_sex_iv.setImageResource(R.drawable.setting_female_red);
		}
	}

	// 监听事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// 返回按钮
			case R.id.setting_back_iv:
				finish();
				break;
			// 用户信息栏目
			case R.id.setting_user_rlayout:
				// SettingUserActivity is opened without waiting for a result. Changes come back
				// through the "userInfo" preferences, which the next onResume reads.
				intent = new Intent(SettingActivity.this, SettingUserActivity.class);
				SettingActivity.this.startActivity(intent);
				break;
			// 耳机模式选项
			case R.id.setting_earphone_style_iv:
				// 更改耳机模式状态值
				earphone_style_bln = !earphone_style_bln;
				// 更改偏好设置中的耳机模式状态值
				SharedPreferences.Editor edit = spEarphone.edit();
				// The switch flips in memory first and is then written under the same key onCreate
				// reads. commit writes synchronously, so the new value is stored before the toast
				// appears.
				edit.putBoolean("EarphoneStyleBln", earphone_style_bln);
				edit.commit();

				// The icon and toast text follow the new state: setting_earphone_style_yes and the
				// "open" string when on, the "no" icon and the "close" string when off.
				if (earphone_style_bln) {
					setting_earphone_style_iv.setImageResource(R.drawable.setting_earphone_style_yes);
					Toast.makeText(SettingActivity.this, getResources().getString(R.string.setting_earphone_style_open), Toast.LENGTH_SHORT).show();
				} else {
					setting_earphone_style_iv.setImageResource(R.drawable.setting_earphone_style_no);
					Toast.makeText(SettingActivity.this, getResources().getString(R.string.setting_earphone_style_close), Toast.LENGTH_SHORT).show();
				}
				break;
			// 退出当前帐号
			case R.id.setting_exit_rlayout:
				MobclickAgent.onEvent(SettingActivity.this, "quit");
				// 获取用户偏好设置对象
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				// 获取偏好设置编辑对象
				SharedPreferences.Editor e = sp.edit();
				// Logging out resets userId to 0 and blanks the icon and nickname in "userInfo".
				// The stored sex and "userComeFrom" values are left as they are.
				e.putInt("userId", 0);
				e.putString("userIcon", "");
				e.putString("nicName", "");
				e.commit();
				intent = new Intent(SettingActivity.this, LoginActivity.class);
				SettingActivity.this.startActivity(intent);
				// WeiTuApp.BASE_ACTIVITY is closed along with this screen, so LoginActivity is
				// left at the front. This requires that field to be set before the exit row is
				// pressed.
				WeiTuApp.BASE_ACTIVITY.finish();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
