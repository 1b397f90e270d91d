/*
 * Runs a two-step phone registration screen. The first panel (view_1) collects phone, password and
 * SMS code. getYzm requests a code, stores the phone number the server confirms in phoneNum, and
 * starts a one-second countdown thread that posts to handler. btn_register only swaps to the
 * second panel (view_2) once the typed phone matches phoneNum; that panel collects nickname,
 * gender (sexSelector) and avatar. The avatar goes from camera or gallery through cropImage, then
 * onActivityResult saves the cropped bitmap to fileUserIcon on a worker thread, and register()
 * uploads everything, finishing on a return code of 0.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.customview.MyDialog;
import com.alvivio.weitu.fastjontools.RegisterInfo;
import com.alvivio.weitu.fastjontools.YzmInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;
import org.kymjs.kjframe.ui.ViewInject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private InputMethodManager imm;
	private View view_1, view_2;
	private HttpUtils http;
	private ProgressDialog pd;
	/**
	 * Seconds left in the code-button countdown; the timer thread decrements it and message 2 puts
	 * it back to 60, so each new countdown starts full.
	 */
	private int timeNum=60;
	private EditText et_phone, et_password, et_yzm,et_nickname;
	private TextView tv_yzm,tv_man,tv_woman;
	private CircleImageView img_usericon;
	private CheckBox cb_isagree,cb_man,cb_woman;
	private View btn_yzm,layout_man,layout_woman;
	/**
	 * Phone number echoed by the server after a successful code request. It stays empty until
	 * then, so btn_register always refuses to advance before a code was obtained, because a
	 * non-empty trimmed phone never equals it.
	 */
	private String phoneNum = "";
	private Dialog dialog;
	/**
	 * 0 means female and is set through layout_woman; the value goes unchanged into the gender
	 * query parameter.
	 */
	private int sexSelector=1;//性别选择 1代表男
	private String iconPath=Environment.getExternalStoragePublicDirectory("weitu/image/").getAbsolutePath();
	/**
	 * Camera output target passed as EXTRA_OUTPUT; its Uri is later handed to the crop activity.
	 */
	private File file = new File(Environment.getExternalStorageDirectory(), "Velrinex.jpg");
	/**
	 * Assigned in onCreate; receives the cropped avatar and is the multipart file sent by
	 * register().
	 */
	private File fileUserIcon;
	private Bitmap bitmap = null;
	private KJBitmap kjb;
	private String imei;
	/**
	 * Created on the main thread so the worker threads can touch views through it: what 1 shows
	 * arg1 seconds, 2 re-enables the code button, 110 shows the saved avatar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				tv_yzm.setText(msg.arg1 + "");
				break;
			case 2:
				// The reset happens here because the button stays disabled until this message, so
				// getYzm cannot start a second countdown while one is running.
				timeNum=60;
				btn_yzm.setEnabled(true);
				tv_yzm.setText("验证码");
				break;
			case 110:
				//保存Bitmap图片之后，设置显示图片
				String path=file.getPath();
				Log.e("path", ""+path);
				// Decodes the same path as fileUserIcon, so the picture shown is the one
				// register() will upload.
				img_usericon.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/weitu/image//VelrinexUserIcon.png"));
			}
		}
	};
	/**
	 * Request codes that onActivityResult switches on; each must be distinct.
	 */
	private final int cameraCode=11;//相机
	private final int photoCode=12;//图片选择
	private final int requestCrop=13;//裁剪
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the static cache directory before the config and KJBitmap are constructed.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
		// A non-null bundle means the system is recreating the activity, so it restarts from
		// SplashActivity instead of restoring half-entered registration data; the rest of onCreate
		// still runs after finish().
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		//获取手机唯一标识码
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		//创建文件夹
		CommonUtils.createFileFolder(Environment.getExternalStorageDirectory()+"/weitu/image/");
		setContentView(R.layout.registeractivity_layout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initHttp();
		initView1();
		initView2();
		
		// Removes any avatar left from an earlier run so a stale picture is not uploaded if the
		// user picks none this time.
		fileUserIcon = new File(Environment.getExternalStorageDirectory()+"/weitu/image//VelrinexUserIcon.png");
		if (fileUserIcon.exists()) {
			fileUserIcon.delete();
		}
		CommonUtils.copyImage2Data(R.drawable.usericon, this);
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
	private void initHttp() {
		http = new HttpUtils();
		// 5000 ms timeout, and a cache expiry of 0 keeps GET requests such as the code request
		// from being answered from the HTTP cache.
		http.configTimeout(5000);
		http.configDefaultHttpCacheExpiry(0);
	}
	private void initView2() {
		view_2=findViewById(R.id.layout_view_2);
		View btn_back=findViewById(R.id.btn_back_2);
		btn_back.setOnClickListener(this);
		View btn_send=findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		View btn_setusericon=findViewById(R.id.btn_setusericon);
		btn_setusericon.setOnClickListener(this);
		img_usericon=(CircleImageView) findViewById(R.id.img_usericon);
		et_nickname=(EditText) findViewById(R.id.et_nickname);
		
		layout_man=findViewById(R.id.layout_man);
		layout_man.setOnClickListener(this);
		cb_man=(CheckBox) findViewById(R.id.cb_man);
		tv_man=(TextView) findViewById(R.id.tv_man);
		
		layout_woman=findViewById(R.id.layout_woman);
		layout_woman.setOnClickListener(this);
		cb_woman=(CheckBox) findViewById(R.id.cb_woman);
		tv_woman=(TextView) findViewById(R.id.tv_woman);
		
	}

	private void initView1() {
		view_1 = findViewById(R.id.layout_view_1);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		View btn_register = findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		TextView tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		btn_yzm = findViewById(R.id.btn_yzm);
		btn_yzm.setOnClickListener(this);
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);
		cb_isagree = (CheckBox) findViewById(R.id.cb_isagree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_yzm:
			// Each check toasts and returns on the first failure, so later checks only run on
			// input that passed the earlier ones.
			if ("".equals(et_phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CommonUtils.isMobileNO(et_phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			getYzm();
			break;
		case R.id.btn_register:
			if ("".equals(et_phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CommonUtils.isMobileNO(et_phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(et_password.getText().toString().trim())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(et_yzm.getText().toString().trim())) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!cb_isagree.isChecked()){
				Toast.makeText(this, "请阅读并同意《维途服务条款》", Toast.LENGTH_SHORT).show();
				return;
			}
			// Rejects a phone edited after the code was sent, since the code belongs to phoneNum.
			if(!phoneNum.equals(et_phone.getText().toString().trim())){
				Toast.makeText(this, "手机号码与验证手机不符", Toast.LENGTH_SHORT).show();
				return;
			}
			//验证通过后，跳转到填补基本信息界面
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view_1.setVisibility(View.GONE);
			view_2.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_send:
			if ("".equals(et_nickname.getText().toString().trim())) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			register();
			break;
		case R.id.btn_back_2:
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view_2.setVisibility(View.GONE);
			view_1.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_agree:
			Intent intent=new Intent(this,TreatyActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_setusericon:
			dialog=new MyDialog(this, R.style.MyDialog);
			dialog.show();
			View btn_camera=dialog.findViewById(R.id.btn_camera);
			View btn_photo=dialog.findViewById(R.id.btn_photo);
			btn_camera.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// 进入到相机应用，拍摄返回数据			
					Intent intent_camera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					//用于保存调用相机拍照后所生成的文件
					intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent_camera, cameraCode);  
					dialog.dismiss();
				}
			});
			btn_photo.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// 进入到相册应用，选择返回数据			
					Intent intent_photo = new Intent(Intent.ACTION_PICK, null);  
			        intent_photo.setDataAndType(  
			                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
			        startActivityForResult(intent_photo, photoCode);
					dialog.dismiss();					
				}
			});
			break;
		case R.id.layout_man:
			// The guard makes a tap on the already selected option a no-op; both rows are updated
			// so exactly one looks selected.
			if(sexSelector!=1){
				sexSelector=1;
				changeSex(cb_man,tv_man,true);
				changeSex(cb_woman,tv_woman,false);
			}
			break;
		case R.id.layout_woman:
			if(sexSelector!=0){
				sexSelector=0;
				changeSex(cb_man,tv_man,false);
				changeSex(cb_woman,tv_woman,true);
			}
			break;
		}
	}
	private void register() {
		TelephonyManager telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the device id again here; the field imei is not used by this request.
		String imei = telephonyManager.getDeviceId();
		String s = et_nickname.getText().toString().trim();
		String s2 = s.replace("\n", "");
		// All whitespace is stripped from the nickname, e.g. " Li  Ming\n" becomes "LiMing", which
		// is sent as realname.
		String realName = s2.replaceAll("\\s", "");
		RequestParams params = new RequestParams();
		// Phone, gender, imei and realname travel in the query string, while the file, password
		// and code go in the POST body.
		params.addBodyParameter("file", fileUserIcon);
		params.addQueryStringParameter("phone", et_phone.getText().toString().trim());
		params.addBodyParameter("password", et_password.getText().toString().trim());
		params.addBodyParameter("code", et_yzm.getText().toString().trim());
		params.addQueryStringParameter("gender", String.valueOf(sexSelector));
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("realname", realName);
		http.send(HttpRequest.HttpMethod.POST, NetMethod.getUrl("register1.app"),params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is created per request, and both callbacks dismiss it.
				pd = new ProgressDialog(RegisterActivity.this);
				pd.setMessage("努力加载中...");
				pd.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
				String t = responseInfo.result;
				if(t!=null){
					Log.e("注册成功", "----------------" + t);
					RegisterInfo registerInfo = JSON.parseObject(t, RegisterInfo.class);
					Toast.makeText(RegisterActivity.this, registerInfo.getDetail(), Toast.LENGTH_SHORT).show();
					// Only return 0 closes the screen; any other code leaves the entered data in
					// place after showing the server's detail text.
					if (registerInfo.getReturn() == 0) {
						finish();
					}
				}				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getYzm() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", et_phone.getText().toString());
		params.put("judge", "0");
		String url = NetMethod.hashMapChangeToUrlPath("identifyingCode.app", params);
		http.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd=ViewInject.getprogress(RegisterActivity.this, "努力加载中...", false);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if(pd.isShowing()){
							pd.dismiss();
						}
						Log.e("获取失败", error + msg);
						Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(pd.isShowing()){
							pd.dismiss();
						}
						Log.e("返回成功得到的短信", responseInfo.result + "");
						if (responseInfo.result != null) {
							YzmInfo yzmInfo = JSON.parseObject(responseInfo.result, YzmInfo.class);
							Toast.makeText(RegisterActivity.this, yzmInfo.getDetail(), Toast.LENGTH_SHORT).show();
							if (yzmInfo.getReturn() == 0) {
								// Keeps the number the server confirmed; btn_register compares the
								// typed phone against it.
								phoneNum = yzmInfo.getPhone();
								Log.e("验证码", "received");
								//点击之后让验证码button不能再被按
								btn_yzm.setEnabled(false);
								//通过子线程起到1秒钟计时的效果
								new Thread(new Runnable() {
									@Override
									public void run() {
										while (true) {
											try {
												Thread.sleep(1000);
												timeNum = timeNum - 1;
												Message msg = Message.obtain();
												if(timeNum<0){
													//当粗发handler2的时候，将验证码的button变为可用形态
													msg.what=2;
													handler.sendMessage(msg);
													break;
												}
												msg.arg1 = timeNum;
												msg.what=1;
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								}).start();				
							} else {
								int code = yzmInfo.getReturn();
								switch (code) {
								default:
									break;
								}
							}
						}
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// Back on the second panel returns to the first, like btn_back_2, instead of leaving the
		// activity.
		if(view_2.getVisibility()==View.VISIBLE){
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view_2.setVisibility(View.GONE);
			view_1.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}
	/**
	 * 发送意图，通过Uri定位图片资源。为空数据。
	 * @param uri  图片资源定位Uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
		//调用裁剪相关的Acitivity
		Intent intent = new Intent("com.android.camera.action.CROP");
		//将图像源以及类型信息放入到Intent中
		intent.setDataAndType(uri, "image/*");
		//crop控制是否有裁剪框
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG"); // 图片格式  
        intent.putExtra("noFaceDetection", true);
        //return-data的属性需要置为true，则onActivityResult中提取intent中的bitmap默认指定为data
        intent.putExtra("return-data", true);
        // With return-data true the crop activity returns the bitmap in the "data" extra, which
        // the requestCrop branch reads; callers here ask for 100 by 100 pixels at a 1:1 aspect
        // ratio.
        startActivityForResult(intent, requestCode);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case cameraCode://相机返回
			// The camera result carries no image, so RESULT_OK is checked and the photo is read
			// from file instead.
			if(resultCode==Activity.RESULT_OK){		
				Uri mCutUri = Uri.fromFile(file);
				cropImage(mCutUri, 100, 100, requestCrop);
			}
			break;
		case photoCode://相册返回
			// The gallery branch relies on data being non-null, which is what it gets when the
			// user picks an image.
			if(data!=null){
				Uri photo_uri=data.getData();
				cropImage(photo_uri, 100, 100, requestCrop);
			}
			break;
		case requestCrop://裁剪
		if (data != null) {
			Bitmap bitmap = data.getParcelableExtra("data");
			if(bitmap==null){
				Log.e("bitmap为空啦","-------------");
			}else{
				Log.e("bitmap不为空啦","-------------");
			}
			// The file write runs off the main thread, and message 110 tells handler to show the
			// image only after saving finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ImageUtils.saveBitmapToFile(bitmap, fileUserIcon);				
						// The bitmap is freed after saving because the display path decodes the
						// file again.
						bitmap.recycle();
						handler.sendEmptyMessage(110);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
			break;
		}
	}
	/**
	 * Marks one gender option as selected (checked, maincolor label) or cleared (unchecked,
	 * color_999 label); callers always call it twice, once per option, with opposite flags.
	 */
	private void changeSex(CheckBox cb,TextView tv,boolean isSelector){
		if(isSelector){
			cb.setChecked(true);
			tv.setTextColor(getResources().getColor(R.color.maincolor));
		}else{
			cb.setChecked(false);
			tv.setTextColor(getResources().getColor(R.color.color_999));
		}
	}
}
