/*
 * Runs a two-step password reset on one screen. Step one (layout_view_1) takes a phone number and
 * asks the server for an SMS code. A background thread then counts down 60 seconds before another
 * code can be requested. Step two (layout_view_2) takes the new password twice and posts phone,
 * password and code to the server. The reply's phone number is stored in phoneNum, and moving on
 * to step two requires the typed number to still match it. The back key and btn_back_2 move from
 * step two to step one, and the activity finishes only from step one.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.alvivio.weitu.fastjontools.ChangePassWordInfo;
import com.alvivio.weitu.fastjontools.YzmInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.kymjs.kjframe.ui.ViewInject;

public class FindPassWordActivity extends Activity implements View.OnClickListener{
	private View btn_yzm;
	private TextView tv_yzm;
	/**
	 * Seconds left in the resend countdown; the background thread decrements it and the handler
	 * resets it to 60.
	 */
	private int timeNum = 60;
	private EditText et_phone;
	private EditText et_yzm;
	private HttpUtils httpUtils;
	private ProgressDialog pd;
	/**
	 * Phone number the server confirmed a code for. It starts empty, so step two can't be reached
	 * until a code request succeeds, because the phone field must be non-empty.
	 */
	private String phoneNum = "";
	private View layout_view_1;
	private InputMethodManager imm;
	private View layout_view_2;
	private EditText et_password_1;
	private EditText et_password_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means the activity is being recreated, so the user is sent back to
		// SplashActivity with the back stack cleared above it.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.findpassword_layout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		httpUtils.configDefaultHttpCacheExpiry(0);
		initView1();
		// Both steps are wired up at once, and only their visibility switches afterwards.
		initView2();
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

	private void initView2() {
		layout_view_2 = findViewById(R.id.layout_view_2);
		View btn_back_2 = findViewById(R.id.btn_back_2);
		View btn_end = findViewById(R.id.btn_end);
		btn_back_2.setOnClickListener(this);
		btn_end.setOnClickListener(this);
		
		et_password_1 = (EditText) findViewById(R.id.et_password_1);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);
	}

	private void initView1() {
		layout_view_1 = findViewById(R.id.layout_view_1);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		
		btn_yzm = findViewById(R.id.btn_yzm);
		btn_yzm.setOnClickListener(this);
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);
		
		View btn_next = findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_yzm:
			// Checks run in order: empty number first, then the CommonUtils.isMobileNO format
			// check, and only then the network request.
			if (!"".equals(et_phone.getText().toString().trim())) {
				if (!CommonUtils.isMobileNO(et_phone.getText().toString().trim())) {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else {
					getYzm();
				}
			}else{
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_next:
			if (!"".equals(et_phone.getText().toString().trim())) {
				if (!CommonUtils.isMobileNO(et_phone.getText().toString().trim())) {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else {
					// The code itself is not checked here; it is only required to be non-empty and
					// is checked by the server in changePassWord.
					if (!"".equals(et_yzm.getText().toString().trim())) {
						// Catches the number being edited after the code was sent, since the code
						// belongs to phoneNum.
						if (phoneNum.equals(et_phone.getText().toString()
								.trim())) {
							imm.hideSoftInputFromWindow(
									et_phone.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							layout_view_1.setVisibility(View.GONE);
							layout_view_2.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(this, "手机号码与验证手机不符",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
			//返回手机验证页面
		case R.id.btn_back_2:
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			layout_view_2.setVisibility(View.GONE);
			layout_view_1.setVisibility(View.VISIBLE);
			break;
			//修改密码
		case R.id.btn_end:
			if (!"".equals(et_password_1.getText().toString().trim())) {
				if (!"".equals(et_password_2.getText().toString().trim())) {
					// Both fields are compared after trimming, but the first field is posted
					// untrimmed in changePassWord.
					if (et_password_1.getText().toString().trim()
							.equals(et_password_2.getText().toString().trim())) {
						changePassWord();
					}else{
						Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a GET to pwidentifyingCode.app with phone and judge as query parameters, and shows the
	 * server's detail message whatever the result. Only a return of 0 stores phoneNum and starts
	 * the countdown.
	 */
	private void getYzm() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", et_phone.getText().toString());
		params.put("judge", "1");
		String url = NetMethod.hashMapChangeToUrlPath("pwidentifyingCode.app",
				params);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// pd is created when the request starts, which is why the other callbacks can
				// dismiss it.
				pd = ViewInject.getprogress(FindPassWordActivity.this,
						"努力加载中...", false);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(FindPassWordActivity.this, "获取验证码失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				if (responseInfo.result != null) {
					YzmInfo yzmInfo = JSON.parseObject(
							responseInfo.result, YzmInfo.class);
					Toast.makeText(FindPassWordActivity.this,
							yzmInfo.getDetail(), Toast.LENGTH_SHORT).show();
					if (yzmInfo.getReturn() == 0) {
						phoneNum = yzmInfo.getPhone();
						// The button stays disabled until the handler gets a what of 2.
						btn_yzm.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Ticks once a second until the activity finishes or the count
								// goes negative. Example: 60 shows 59 after one second and 0 after
								// sixty seconds; at the 61st tick timeNum is -1, so what 2 is sent
								// and the loop ends.
								while (!isFinishing()) {
									try {
										Thread.sleep(1000);
										timeNum--;
										Message msg = Message.obtain();
										if (timeNum >= 0) {
											msg.arg1 = timeNum;
											msg.what = 1;
											// Views can't be touched from this thread, so each
											// tick is posted to the handler.
											handler.sendMessage(msg);
										} else {
											msg.what = 2;
											handler.sendMessage(msg);
											break;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}
			}
		});
	}

	/**
	 * Created on the main thread during field setup, so handleMessage runs on the UI thread. what
	 * 1 shows the seconds left, and what 2 resets the counter and re-enables the code button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				tv_yzm.setText("" + msg.arg1);
				break;
			case 2:
				timeNum = 60;
				btn_yzm.setEnabled(true);
				tv_yzm.setText("验证码");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Posts phone, password and the trimmed code as form body fields to changePassword.app. On
	 * return 0 it shows the server's message and closes the screen; any other return leaves step
	 * two open.
	 */
	private void changePassWord() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_phone.getText().toString());
		params.addBodyParameter("password", et_password_1.getText().toString());
		params.addBodyParameter("code", et_yzm.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, NetMethod.getUrl("changePassword.app"), params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				pd = ViewInject.getprogress(FindPassWordActivity.this,
						"注册中...", false);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(FindPassWordActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				if (responseInfo.result != null) {
					Log.e("修改成功", "----------------"+responseInfo.result);
					ChangePassWordInfo changePassWordInfo = JSON.parseObject(responseInfo.result, ChangePassWordInfo.class);
					Toast.makeText(FindPassWordActivity.this, changePassWordInfo.getDetail(), Toast.LENGTH_SHORT).show();
					if (changePassWordInfo.getReturn() == 0) {
						finish();
					}
				}
			}
		});
	}


	/**
	 * Back first returns from the password step to the phone step, hiding the keyboard, and closes
	 * the activity only from the phone step.
	 */
	public void onBackPressed() {
		if (layout_view_2.getVisibility() == View.VISIBLE) {
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			layout_view_2.setVisibility(View.GONE);
			layout_view_1.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	};
}
