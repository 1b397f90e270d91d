/*
 * Signs the user in either by posting account and password to the server, or by authorizing with
 * Weibo or WeChat through ShareSDK and then sending the platform profile to the server. Both paths
 * parse a CommonInfo envelope. On return code 0 they copy LoginUserInfo into static WeiTuApp
 * fields, save userId, userIcon and nicName to the "userInfo" preferences, open BaseActivity and
 * finish. The ShareSDK callbacks hand results to the handler field, which shows toasts and sends
 * the third-party request from the handler's thread. The progress dialog pd, the imei read in
 * onCreate, and the platform profile fields written by onComplete are state shared across these
 * steps.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.LoginUserInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.kymjs.kjframe.ui.ViewInject;

public class LoginActivity extends Activity implements OnClickListener,
		PlatformActionListener {
	/**
	 * Time of the last back press that showed the exit prompt. Starting at 0 means the first press
	 * always shows the prompt, because the current time minus 0 is far above 2000.
	 */
	private long exitTime = 0;
	private EditText et_account, et_password;
	private HttpUtils http;
	private ProgressDialog pd;
	private InputMethodManager imm;
	private WeiTuApp app;

	/**
	 * Message codes for the handler below; they only need to be distinct from each other.
	 */
	private static final int MSG_AUTH_CANCEL = 6;
	private static final int MSG_AUTH_ERROR = 7;
	private static final int MSG_AUTH_COMPLETE = 8;
	/**
	 * These four profile fields are written by onComplete just before MSG_AUTH_COMPLETE is sent,
	 * and are read back when the handler builds the request.
	 */
	private String userIcon;
	private String userId;
	private String userName;
	private String platformNname;
	private TelephonyManager tm;
	private String imei;

	/**
	 * Created as a field during activity construction, so its messages run on the thread that
	 * built the activity rather than in the ShareSDK callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_AUTH_CANCEL:
				Toast.makeText(LoginActivity.this, "授权操作已取消",
						Toast.LENGTH_SHORT).show();

				break;
			case MSG_AUTH_ERROR:
				// onError puts the throwable's simple class name here, so the WeChat check below
				// compares names, not exception types.
				String error_t = msg.obj.toString();
				Log.e("error_t---", "" + error_t);
				if ("WechatClientNotExistException".equals(error_t)) {
					Toast.makeText(LoginActivity.this, "您的手机没有装微信客户端",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "授权操作遇到错误",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case MSG_AUTH_COMPLETE:

				Log.e("MSG_AUTH_COMPLETE", "进入到COMPLETE了");
				RequestParams params = new RequestParams();
				// Sent as query-string parameters together with the imei captured in onCreate.
				params.addQueryStringParameter("platformName", platformNname);// 微信微博QQ
				params.addQueryStringParameter("platformUserName", userName);// 平台用户的昵称
				params.addQueryStringParameter("platformUserId", userId);// 平台用户的ID
				params.addQueryStringParameter("url", userIcon);
				params.addQueryStringParameter("imei", imei);
				Log.e("第三方登录传的参数", "---" + imei);
				http.send(HttpMethod.GET, NetMethod.getUrl("otherLogin1.app"),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								// pd was set by weiboLogin or weixinLogin. It stays open after
								// onComplete until this request finishes.
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								String t = responseInfo.result;
								CommonInfo commontInfo = JSON.parseObject(t,
										CommonInfo.class);

								// The server's detail text is shown whatever the return code, so a
								// failed third-party login also surfaces its reason here.
								Toast.makeText(LoginActivity.this,
										"" + commontInfo.getDetail(),
										Toast.LENGTH_SHORT).show();
								Log.e("登录成功提示的----", "" + t);

								// Only return code 0 counts as success. Any other code leaves the
								// user on this screen with just the toast.
								if (commontInfo.getReturn() == 0) {
									LoginUserInfo userInfo = JSON.parseObject(
											commontInfo.getData(),
											LoginUserInfo.class);
									// These static fields are the in-memory session that other
									// screens read.
									WeiTuApp.brithDay = userInfo.getBrithDay();
									WeiTuApp.personalizedSignature = userInfo
											.getPersonalizedSignature();
									if (userInfo.isSex()) {
										WeiTuApp.sex = true;
									} else {
										WeiTuApp.sex = false;
									}
									WeiTuApp.attentionCount = userInfo
											.getAttentionCount();
									WeiTuApp.fans = userInfo.getFans();
									WeiTuApp.topicCount = userInfo
											.getTopicCount();
									WeiTuApp.userIcon = userInfo.getUserIcon();

									WeiTuApp.blogs = userInfo.getBlogs();
									WeiTuApp.level = userInfo.getLevel();
									WeiTuApp.token = userInfo.getToken();
									WeiTuApp.address = userInfo.getAddress();
									WeiTuApp.email = userInfo.getEmail();
									WeiTuApp.nicName = userInfo.getNicName();
									WeiTuApp.userId = userInfo.getUserId();
									WeiTuApp.userName = userInfo.getUserName();
									WeiTuApp.qq = userInfo.getQq();
									WeiTuApp.telNumber = userInfo.getTelNumber();
									
									// Only userId, userIcon and nicName are persisted; every other
									// profile field lives in memory only.
									SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
									Editor edit = sp.edit();
									edit.putInt("userId", WeiTuApp.userId);
									edit.putString("userIcon", WeiTuApp.userIcon);
									edit.putString("nicName", WeiTuApp.nicName);
									// commit() writes synchronously, so the values are stored
									// before BaseActivity starts.
									edit.commit();
									Intent intent = new Intent(
											LoginActivity.this,
											BaseActivity.class);
									startActivity(intent);
									Log.e("app.nicName ", ""+WeiTuApp.nicName);
									// Finishing removes this screen, so back from BaseActivity
									// does not return to the login form.
									finish();
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								Log.e("登录失败", error + "----" + msg);
								Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
										.show();

							}
						});
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Read once here and sent with both the password login and the third-party login.
		imei = tm.getDeviceId();
		// After a restore from saved state, the app is restarted from SplashActivity with
		// CLEAR_TOP. The method still goes on to set the layout because finish() does not return
		// early.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}
		setContentView(R.layout.loginactivity_layout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		app = (WeiTuApp) getApplication();
		initHttp();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initHttp() {

		// The 5000 argument is the connection timeout in milliseconds for every request in this
		// activity.
		http = new HttpUtils(5000);
		// An expiry of 0 keeps GET responses such as otherLogin1.app from being answered from the
		// cache.
		http.configDefaultHttpCacheExpiry(0);
	}

	private void initView() {

		View btn_register = findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		View btn_getpassword = findViewById(R.id.btn_getpassword);
		btn_getpassword.setOnClickListener(this);

		View btn_login = findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		View login_weixin = findViewById(R.id.login_weixin);
		login_weixin.setOnClickListener(this);
		View login_weibo = findViewById(R.id.login_weibo);
		login_weibo.setOnClickListener(this);
		View login_qq = findViewById(R.id.login_qq);
		login_qq.setOnClickListener(this);

		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_login:
			// Blank or whitespace-only input is rejected, and the break leaves the switch before
			// any request is made.
			if ("".equals(et_account.getText().toString().trim())) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();

				break;
			}
			if ("".equals(et_password.getText().toString().trim())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			// The keyboard is hidden before the request so it does not cover the progress dialog
			// or the toasts.
			imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
			login();
			break;

		case R.id.btn_getpassword:
			Intent intent1 = new Intent(this, FindPassWordActivity.class);
			startActivity(intent1);
			break;
		case R.id.login_weixin:
			weixinLogin();
			break;

		case R.id.login_weibo:
			weiboLogin();
			break;
		}

	}

	/**
	 * 登录操作
	 */
	private void login() {
		RequestParams params = new RequestParams();
		// Values are trimmed the same way as in the emptiness checks, so leading or trailing
		// spaces never reach the server.
		params.addBodyParameter("username", et_account.getText().toString()
				.trim());
		params.addBodyParameter("password", et_password.getText().toString()
				.trim());
		params.addBodyParameter("imei", imei);

		http.send(HttpMethod.POST, NetMethod.getUrl("login1.app"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Log.e("登录失败", "登录失败--------------");

						Toast.makeText(LoginActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Log.e("登录返回的结果", "" + responseInfo.result);
						// A null body is ignored without a message; the dialog has already been
						// dismissed above.
						if (responseInfo.result != null) {
							CommonInfo commontInfo = JSON.parseObject(
									responseInfo.result, CommonInfo.class);
							int returnCode = commontInfo.getReturn();
							String detail = commontInfo.getDetail();

							// A non-zero code shows the server's detail text and keeps the form
							// open so the user can retry.
							if (returnCode != 0) {
								Toast.makeText(LoginActivity.this, detail,
										Toast.LENGTH_SHORT).show();

							} else {
								LoginUserInfo userInfo = JSON.parseObject(
										commontInfo.getData(),
										LoginUserInfo.class);
								WeiTuApp.brithDay = userInfo.getBrithDay();
								WeiTuApp.personalizedSignature = userInfo
										.getPersonalizedSignature();
								if (userInfo.isSex()) {
									WeiTuApp.sex = true;
								} else {
									WeiTuApp.sex = false;
								}
								WeiTuApp.attentionCount = userInfo
										.getAttentionCount();
								WeiTuApp.fans = userInfo.getFans();
								WeiTuApp.topicCount = userInfo.getTopicCount();
								WeiTuApp.userIcon = userInfo.getUserIcon();

								WeiTuApp.blogs = userInfo.getBlogs();
								WeiTuApp.level = userInfo.getLevel();
								WeiTuApp.token = userInfo.getToken();
								WeiTuApp.address = userInfo.getAddress();
								WeiTuApp.email = userInfo.getEmail();
								WeiTuApp.nicName = userInfo.getNicName();
								WeiTuApp.userId = userInfo.getUserId();
								WeiTuApp.userName = userInfo.getUserName();
								WeiTuApp.qq = userInfo.getQq();
								WeiTuApp.telNumber = userInfo.getTelNumber();
								SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								Editor edit = sp.edit();
								edit.putInt("userId", WeiTuApp.userId);
								edit.putString("userIcon", WeiTuApp.userIcon);
								edit.putString("nicName", WeiTuApp.nicName);
								edit.commit();
								Intent intent = new Intent(LoginActivity.this,
										BaseActivity.class);
								startActivity(intent);
								
								finish();
							}

						}

					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created in onStart, just before the request goes out, and
						// stored in pd so both callbacks can dismiss it.
						pd = ViewInject.getprogress(LoginActivity.this, "登录中...",
								true);

					}
				});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 2000 ms exit the app. For example, a press at 10000 sets
			// exitTime; a second at 11500 gives 1500, which exits; a second at 12500 gives 2500,
			// which prompts again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				finish();

				System.exit(0);
			}

			// Returning true consumes the back press, so the default handling never finishes the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 微博
	 */
	private void weiboLogin() {
		// Shown before authorization starts. onCancel or onError dismisses it on those paths; on
		// success the HTTP callbacks in the handler dismiss it.
		pd = ViewInject.getprogress(LoginActivity.this, "努力加载中...",
				true);

		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		// An already valid session is dropped so the user authorizes again and a fresh profile is
		// fetched. The cookie flag clears cached web-login cookies for the new authorization.
		if (sina.isValid()) {
			sina.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
		}
		sina.SSOSetting(false);
		sina.setPlatformActionListener(this);
		// Passing null asks for the authorized user's own profile. The result arrives in
		// onComplete, onError or onCancel with ACTION_USER_INFOR.
		sina.showUser(null);

	}

	/**
	 * 微信
	 */
	private void weixinLogin() {

		pd = ViewInject.getprogress(LoginActivity.this, "努力加载中...",
				true);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

		// As with Weibo, a stored authorization is removed so every WeChat login goes through
		// authorization again.
		if (wechat.isValid()) {
			wechat.removeAccount();
		}
		wechat.setPlatformActionListener(this);
		wechat.SSOSetting(false);
		wechat.showUser(null);

	}

	/**
	 * 第三方登录取消
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Log.e("第三方登录取消", "---------------");
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Only a cancelled profile request produces a toast; other actions just close the dialog.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}

	}

	/**
	 * 第三方登录完成
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		Log.e("第三方登录完成", "---------------");

		if (action == Platform.ACTION_USER_INFOR) {

			// The profile is read from the platform's PlatformDb, not from the res map, and copied
			// into fields for the handler to send.
			PlatformDb db = platform.getDb();
			userIcon = db.getUserIcon();
			Log.e("头像", "" + userIcon);
			userId = db.getUserId();
			userName = db.getUserName();
			platformNname = db.getPlatformNname();
			Log.e("平台名称", "" + db.getPlatformNname());
			Log.e("用户名", "" + db.getUserName());
			Log.e("用户ID", "" + db.getUserId());
			// Sending a message keeps the toast and the HTTP request off this callback and on the
			// handler's thread.
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
		}
	}

	/**
	 * 第三方登录出现错误
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Log.e("第三方登录错误", "---------------");
		if (action == Platform.ACTION_USER_INFOR) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_ERROR;
			// Only the class name is passed along, which is what the handler checks to tell a
			// missing WeChat client from other errors.
			msg.obj = t.getClass().getSimpleName();
			handler.sendMessage(msg);
		}

	}

}
