/*
 * Lets the user edit their profile (avatar, nickname, sex and home region) and upload the result.
 * onCreate copies the profile from WeiTuApp's static fields, prepares the avatar files and a
 * UI-thread handler, and initView fills the views from that copy. Taking or picking a photo leads
 * through cropImage to the requestCrop result, where a background thread writes the cropped bitmap
 * to fileUserIcon and signals the handler to show it. The city is picked through CityListActivity.
 * Saving posts the form, and on success writes the profile back to WeiTuApp and to the "userInfo"
 * preferences before closing.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.citylist.CityListActivity;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.SettingUserInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.ImageUtils;
import com.alvivio.weitu.utils.WeiTuApp;

import java.io.File;
import java.io.IOException;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * 
 * 类描述：用户信息界面
 */
public class SettingUserActivity extends Activity {

	private ImageView setting_user_info_back_iv = null;
	// 头像
	private RelativeLayout setting_user_info_icon_rlayout = null;
	private CircleImageView setting_user_info_icon_civ = null;
	// 昵称
	private EditText setting_user_info_nick_name_et = null;
	// 性别
	private RelativeLayout setting_user_info_sex_rlayout = null;
	private TextView setting_user_info_sex_tv = null;
	// 来自地区
	private RelativeLayout setting_user_info_address_rlayout = null;
	private TextView setting_user_info_address_tv = null;
	// 保存
	private RelativeLayout setting_user_info_save_rlayout = null;
	// handler
	private Handler handler = null;

	/** 界面数据 */
	private String setting_user_icon_str = "";// 头像
	private String setting_user_name_str = "";// 昵称
	/**
	 * true stands for male ("男") and false for female, both when filling the sex label and when
	 * saving.
	 */
	private boolean setting_user_sex = true;// 性别
	private String setting_user_address_str = "";// 来自地区

	/** kjb */
	private KJBitmap kjbitmap = null;
	/**
	 * Used as both the loading placeholder and the failure image for the avatar.
	 */
	private Drawable img_default_user = null;
	
	/** ProgressDialog */
	private ProgressDialog pd = null;
	
	/** 相机 */
	private final int cameraCode = 1001;
	/** 主相册 */
	private final int photoCode = 1002;
	/** 截图 */
	private final int requestCrop = 1003;
	/** 修改头像 */
	private final int setCircleImageView = 1004;
	/** 修改用户所在城市 */
	private final int cityNameCode = 1005;
	
	/**
	 * Result code that the cityNameCode branch requires from CityListActivity; it is checked there
	 * instead of RESULT_OK.
	 */
	private final int toSettingUserCode = 1000;
	
	private HttpUtils httpUtils = null;
	/**
	 * The cropped avatar is written to this file, and its existence decides whether saveUserInfo
	 * attaches a file part to the upload.
	 */
	private File fileUserIcon = null;
	/** 头像拍照 */
	private File file = null;
	/** 保存头像文件夹 */
	private String userIconFolder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, it sends the user to SplashActivity
		// with CLEAR_TOP and finishes; finish only schedules closing, so the rest of onCreate
		// still runs.
		if (savedInstanceState != null) {
			Intent intent = new Intent(SettingUserActivity.this,
					SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
		// These fields are a snapshot of the global profile; edits stay on screen until a
		// successful save writes new values back to WeiTuApp.
		setting_user_icon_str = WeiTuApp.userIcon;
		setting_user_name_str = WeiTuApp.nicName;
		setting_user_sex = WeiTuApp.sex;
		setting_user_address_str = WeiTuApp.comeFrom;
		
		Log.e("setting_user_address_str: ", setting_user_address_str + "");
		
		httpUtils = new HttpUtils();
		// 设置连接超时为5秒
		httpUtils.configTimeout(5000);
		
		// Camera output target: the same file is passed to ACTION_IMAGE_CAPTURE through
		// EXTRA_OUTPUT and later handed to cropImage.
		file = new File(Environment.getExternalStorageDirectory(), "Velrinex.jpg");
		
		// 获取图片保存文件夹路径
		userIconFolder = Environment.getExternalStoragePublicDirectory(
				"weitu/UserImage/").getAbsolutePath();
		
		// 创建文件夹
		CommonUtils.createFileFolder(userIconFolder);
		// 图片名称
		fileUserIcon = new File(Environment.getExternalStorageDirectory() +  "/VelrinexUserIcon.png");
		// Removing any earlier crop means a file part is only uploaded when a new avatar was
		// cropped on this screen.
		if (fileUserIcon.exists()) {
			fileUserIcon.delete();
		}
		
		// Created on the main thread, so handleMessage runs on the UI thread; the crop worker
		// thread posts setCircleImageView here after the file is saved.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case setCircleImageView:
					// Reads back the same path that fileUserIcon points to, which the worker
					// thread has just written.
					setting_user_info_icon_civ.setImageBitmap(BitmapFactory
							.decodeFile(Environment.getExternalStorageDirectory()
									+ "/VelrinexUserIcon.png"));
					break;

				default:
					break;
				}
			}
		};
		
		// The layout must be set before initView, because findViewById only finds views in the
		// current content view.
		setContentView(R.layout.setting_user_activity);
		initView();
	}

	/**
	 * 
	 * 方法描述：初始化控件
	 */
	private void initView() {
		// 设置加载图片路径
	    BitmapConfig.CACHEPATH = "/weitu/kjbCache/"; 
	    // The static CACHEPATH is assigned before this config is built, so the KJBitmap instance
	    // uses the weitu cache folder.
	    BitmapConfig config_kjb = new BitmapConfig();
	    kjbitmap = new KJBitmap(config_kjb);
	    // 默认获取图片
	    img_default_user = getResources().getDrawable(R.drawable.usericon);
		setting_user_info_back_iv = (ImageView) findViewById(R.id.setting_user_info_back_iv);
		// 头像
		setting_user_info_icon_rlayout = (RelativeLayout) findViewById(R.id.setting_user_info_icon_rlayout);
		setting_user_info_icon_civ = (CircleImageView) findViewById(R.id.setting_user_info_icon_civ);
		// 昵称
		setting_user_info_nick_name_et = (EditText) findViewById(R.id.setting_user_info_nick_name_et);
		// 性别
		setting_user_info_sex_rlayout = (RelativeLayout) findViewById(R.id.setting_user_info_sex_rlayout);
		setting_user_info_sex_tv = (TextView) findViewById(R.id.setting_user_info_sex_tv);
		// 来自地区
		setting_user_info_address_rlayout = (RelativeLayout) findViewById(R.id.setting_user_info_address_rlayout);
		setting_user_info_address_tv = (TextView) findViewById(R.id.setting_user_info_address_tv);
		// 保存
		setting_user_info_save_rlayout = (RelativeLayout) findViewById(R.id.setting_user_info_save_rlayout);
		setting_user_info_back_iv.setOnClickListener(clickListener);
		setting_user_info_icon_rlayout.setOnClickListener(clickListener);
		setting_user_info_sex_rlayout.setOnClickListener(clickListener);
		setting_user_info_address_rlayout.setOnClickListener(clickListener);
		setting_user_info_save_rlayout.setOnClickListener(clickListener);
		// 设置图片控件标识
		setting_user_info_icon_civ.setTag(NetMethod.baseNetAddress + setting_user_icon_str);
		kjbitmap.display(setting_user_info_icon_civ, NetMethod.baseNetAddress
				+ setting_user_icon_str, 0, 0, img_default_user, img_default_user,
				new BitmapCallBack() {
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
		// 设置昵称
		setting_user_info_nick_name_et.setText(setting_user_name_str);
		// Puts the cursor after the nickname; for "Tom" the selection index is 3, because the text
		// just set equals WeiTuApp.nicName.
		setting_user_info_nick_name_et.setSelection(WeiTuApp.nicName.length());
		// 设置地区
		setting_user_info_address_tv.setText(setting_user_address_str);
		// These two labels are also the strings that saveUserInfo compares to decide the gender
		// value.
		if (setting_user_sex) {
			setting_user_info_sex_tv.setText("男");
		} else {
			setting_user_info_sex_tv.setText("女");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case cameraCode:// 相机
			// 结果码不等于取消时候
			if (resultCode == RESULT_OK) {
				// Asks for a square 100 by 100 crop of the photo the camera wrote to file.
				cropImage(Uri.fromFile(file), 100, 100, requestCrop);
			}
			break;
		case photoCode:// 主相册
			// The gallery branch tests data rather than resultCode; a cancelled pick normally
			// returns no data, so nothing is cropped.
			if (data != null) {
				cropImage(data.getData(), 100, 100, requestCrop);
			}
			break;
		case requestCrop:// 截图
			if (data != null) {
				// The bitmap arrives inline because cropImage sets return-data to true.
				final Bitmap bitmap = data.getParcelableExtra("data");
				// Writing the file happens off the UI thread; the bitmap is recycled only after it
				// is saved, and the handler then redraws the avatar from disk.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ImageUtils.saveBitmapToFile(bitmap, fileUserIcon);
							bitmap.recycle();
							handler.sendEmptyMessage(setCircleImageView);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		case cityNameCode:// 选择用户所在城市
			// The chosen city goes only into the text view; saveUserInfo and the success path read
			// the region from that view, not from setting_user_address_str.
			if (resultCode == toSettingUserCode) {
				String cityName = data.getStringExtra("cityName");
				setting_user_info_address_tv.setText(cityName);
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_user_info_back_iv:
				SettingUserActivity.this.finish();
				break;
			case R.id.setting_user_info_icon_rlayout:
				// 修改头像
				showUserIconDialog();
				break;
			case R.id.setting_user_info_sex_rlayout:
				// 选择性别
				showUserSexDialog();
				break;
			case R.id.setting_user_info_address_rlayout:
				// 输入地区
				Intent intent = new Intent(SettingUserActivity.this, CityListActivity.class);
				startActivityForResult(intent, cityNameCode);
				break;
			case R.id.setting_user_info_save_rlayout:
				// 保存更改
				if ("".equals(setting_user_info_nick_name_et.getText().toString().trim())) {
					Toast.makeText(SettingUserActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					saveUserInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 方法描述：修改头像
	 */
	protected void showUserIconDialog() {
		View view = View.inflate(this, R.layout.setting_user_info_select_icon_dialog, null);
		final Dialog iconDialog = new Dialog(this, R.style.icon_dialog);
		iconDialog.setContentView(view);
		// 允许点击外面取消
		iconDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = iconDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The dialog takes 90% of the screen width, for example 1080 px gives 972 px; it falls
		// back to 500 px when the width is not known.
		if (WeiTuApp.screenWidth > 0) {
			lp.width = (int) (WeiTuApp.screenWidth * 0.9);
		} else {
			lp.width = 500;
		}
		dialogWindow.setAttributes(lp);

		iconDialog.show();
		LinearLayout setting_user_info_icon_camera_llayout = (LinearLayout) view
				.findViewById(R.id.setting_user_info_icon_camera_llayout);
		LinearLayout setting_user_info_icon_phone_llayout = (LinearLayout) view
				.findViewById(R.id.setting_user_info_icon_phone_llayout);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.setting_user_info_icon_camera_llayout: // 相机
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, cameraCode);
					break;
				case R.id.setting_user_info_icon_phone_llayout: // 相册
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, photoCode);
					break;

				default:
					break;
				}
				// Any tap inside the dialog closes it, whichever option was chosen.
				iconDialog.dismiss();
			}
		};

		setting_user_info_icon_camera_llayout.setOnClickListener(clickListener);
		setting_user_info_icon_phone_llayout.setOnClickListener(clickListener);
	}

	/**
	 * 
	 * 方法描述：选择性别
	 */
	private void showUserSexDialog() {
		View view = View.inflate(this, R.layout.setting_user_info_select_sex_dialog, null);
		final Dialog sexDialog = new Dialog(this, R.style.sex_dialog);
		sexDialog.setContentView(view);
		// 允许点击外面取消
		sexDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = sexDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		if (WeiTuApp.screenWidth > 0) {
			lp.width = (int) (WeiTuApp.screenWidth * 0.9);
		} else {
			lp.width = 500;
		}
		dialogWindow.setAttributes(lp);

		sexDialog.show();
		LinearLayout setting_user_info_sex_male_llayout = (LinearLayout) view.findViewById(R.id.setting_user_info_sex_male_llayout);
		LinearLayout setting_user_info_sex_female_llayout = (LinearLayout) view.findViewById(R.id.setting_user_info_sex_female_llayout);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.setting_user_info_sex_male_llayout: // 男
					// Only the label changes here; saveUserInfo parses the label back into a
					// gender value.
					setting_user_info_sex_tv.setText("男");
					break;
				case R.id.setting_user_info_sex_female_llayout: // 女
					setting_user_info_sex_tv.setText("女");
					break;

				default:
					break;
				}
				sexDialog.dismiss();
			}
		};

		setting_user_info_sex_male_llayout.setOnClickListener(clickListener);
		setting_user_info_sex_female_llayout.setOnClickListener(clickListener);
	}
	
	/**
	 * 
	 * 方法描述：保存用户信息
	 */
	private void saveUserInfo() {
		// Removes newlines and every whitespace character, so "Tom Lee\n" is sent as "TomLee".
		String realName = setting_user_info_nick_name_et.getText().toString().trim().replace("\n", "").replaceAll("\\s","");
		int sex = 1;
		// Gender is sent as 1 when the label reads "男" and as 0 otherwise.
		if (setting_user_info_sex_tv.getText().toString().trim().equals("男")) {
			sex = 1;
		} else {
			sex = 0;
		}
		final RequestParams params = new RequestParams();
		// The avatar is sent as a body part only when a crop was saved on this screen; otherwise
		// only the text fields are posted.
		if (fileUserIcon.exists()) {
			params.addBodyParameter("file", fileUserIcon);
		}
		// The user id, name, gender and region travel as query-string parameters on the POST URL.
		params.addQueryStringParameter("userId", WeiTuApp.userId + "");
		params.addQueryStringParameter("realname", realName);
		params.addQueryStringParameter("gender", sex + "");
		params.addQueryStringParameter("comefrom", setting_user_info_address_tv.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, NetMethod.getUrl(
				// URL链接
				"userEdit1.app"), params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// A new progress dialog is created for each request and dismissed in both
				// onSuccess and onFailure.
				pd = new ProgressDialog(SettingUserActivity.this);
				pd.setMessage("努力加载中...");
				pd.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (responseInfo != null) {
					// The response JSON is mapped to SettingUserInfo, and its detail message is
					// shown whatever the return code.
					SettingUserInfo info = JSON.parseObject(responseInfo.result,
							SettingUserInfo.class);
					Toast.makeText(SettingUserActivity.this, info.getDetail(), Toast.LENGTH_SHORT)
							.show();
					// A return code of 0 means success. The nickname and icon are then taken from
					// the server reply, while sex and region come from the on-screen labels.
					if (info.getReturn() == 0) {
						if (setting_user_info_sex_tv.getText().toString().trim()
								.equals("男")) {
							WeiTuApp.sex = true;
						} else {
							WeiTuApp.sex = false;
						}
						WeiTuApp.nicName = info.getRealname();
						WeiTuApp.userIcon = info.getUserImage();
						WeiTuApp.comeFrom = setting_user_info_address_tv.getText()
								.toString().trim();
						// The profile is stored under the keys userIcon, nicName, sex and
						// userComeFrom. commit writes synchronously before the screen closes.
						SharedPreferences sp = getSharedPreferences(
								"userInfo", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("userIcon", WeiTuApp.userIcon);
						edit.putString("nicName", WeiTuApp.nicName);
						edit.putBoolean("sex", WeiTuApp.sex);
						edit.putString("userComeFrom", WeiTuApp.comeFrom);
						edit.commit();
						finish();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the screen stays open with the entered values, so the user can retry
				// the save.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(SettingUserActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Starts the system crop intent with a 1:1 aspect ratio and the given output size in pixels.
	 * return-data is set to true, so the cropped bitmap comes back in the "data" extra, which the
	 * requestCrop case reads.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
}
