/*
 * Collects a feedback message and sends it to the app server's feedback endpoint. Device details
 * read once in onCreate go with it: brand, model, Android release, IMEI and the current
 * WeiTuApp.userId. A progress dialog covers the request, and the server's detail text is shown as
 * a toast. The screen closes only when the reply reports success.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.CommonInfo_DetailReturn;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

public class RebackActivity extends Activity implements View.OnClickListener {
	private WeiTuApp app;
	private ProgressDialog pd;
	private EditText et;
	private HttpUtils http;
	/**
	 * Filled from the package info in onCreate and only logged; they stay at their initial values
	 * if the package lookup fails.
	 */
	String versionName = "";
	int versionCode = 0;
	/**
	 * Device details captured in onCreate and sent with every feedback request.
	 */
	private String imei, phoneName, systemVersion, brand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reback);
		app = (WeiTuApp) getApplication();
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		imei = tm.getDeviceId();
		phoneName = Build.MODEL;
		brand = Build.BRAND;
		systemVersion = Build.VERSION.RELEASE;
		Log.e("手机品牌--------", "" + brand);
		Log.e("手机型号--------", "" + phoneName);
		Log.e("系统版本", "" + systemVersion);
		Log.e("imei号", "" + imei);
		Log.e("软件版本名", "" + versionName);
		Log.e("软件版本号", "" + versionCode);
		initHttp();
		initView();
	}

	private void initHttp() {
		// 5000 ms connection timeout, and a cache expiry of 0 so each submission reaches the
		// server.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
	}

	private void initView() {
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		et = (EditText) findViewById(R.id.et);
		View btn_send = findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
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
		case R.id.btn_send:
			// Blank or whitespace-only text is rejected with a toast instead of a request.
			if (!"".equals(et.getText().toString().trim())) {
				RequestParams params = new RequestParams();
				// The brand is sent under the parameter name type.
				params.addQueryStringParameter("type", brand);
				params.addQueryStringParameter("system", systemVersion);
				params.addQueryStringParameter("imei", imei);
				params.addQueryStringParameter("model", phoneName);
				params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
				params.addQueryStringParameter("content", et.getText().toString().trim());

				http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("feedback.app"), params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created when the request starts, then dismissed and
						// cleared in both the success and failure callbacks.
						pd = new ProgressDialog(RebackActivity.this);
						pd.setMessage(getResources().getString(R.string.loading));
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						if (responseInfo != null) {
							CommonInfo_DetailReturn info = JSON.parseObject(responseInfo.result, CommonInfo_DetailReturn.class);
							Toast.makeText(RebackActivity.this, "" + info.getDetail(), Toast.LENGTH_SHORT).show();
							// A return value of 0 counts as success and closes the screen;
							// otherwise the user stays on it, with the server's detail already
							// shown.
							if (info.getReturn() == 0) {
								finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						// The failure toast appends the exception code from xUtils to the message.
						Toast.makeText(RebackActivity.this, "反馈失败" + error.getExceptionCode(), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(RebackActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
