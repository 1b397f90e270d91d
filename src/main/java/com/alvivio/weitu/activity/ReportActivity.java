/*
 * Lets the user report a piece of content or a comment by ticking one or more of seven categories,
 * then sends the choice to the server. onCreate reads the target from the launching intent:
 * isContent picks the kind of report, contentId names the target, and for a comment the commenter
 * name and comment text are kept too. Each row click goes through selectType to toggle its box and
 * recolour its label. The confirm button builds a comma-joined description with getDescroption and
 * sends it as a GET request, and the screen closes only after a successful answer.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.net.NetMethod;
import com.umeng.analytics.MobclickAgent;

/**
 * 举报界面
 */
public class ReportActivity extends Activity implements View.OnClickListener {

	private View btn_back;
	private View btn_ok;

	private View layout_1;
	private TextView tv_1;
	private CheckBox cb_1;

	private View layout_2;
	private TextView tv_2;
	private CheckBox cb_2;

	private View layout_3;
	private TextView tv_3;
	private CheckBox cb_3;

	private View layout_4;
	private TextView tv_4;
	private CheckBox cb_4;

	private View layout_5;
	private TextView tv_5;
	private CheckBox cb_5;

	private View layout_6;
	private TextView tv_6;
	private CheckBox cb_6;

	private View layout_7;
	private TextView tv_7;
	private CheckBox cb_7;

	/**
	 * Rebuilt on every confirm from the boxes checked at that moment, so it never carries labels
	 * over from an earlier attempt.
	 */
	private String description = "";
	private String contentId;

	/**
	 * Defaults to false when the intent has no "isContent" extra, which makes a missing extra a
	 * comment report.
	 */
	private boolean isContent;
	private String name;
	private String plContent;
	private HttpUtils http;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system is recreating this screen, so the app restarts from
		// SplashActivity instead. The rest of onCreate still runs, so the views and fields exist
		// until the activity is torn down.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.report_layout);
		initView();
		Intent intent = getIntent();
		isContent = intent.getBooleanExtra("isContent", false);
		contentId = intent.getStringExtra("contentId");
		if (!isContent) {
			// The commenter name and comment text are only read for comment reports, because only
			// the reportComment.app request sends them.
			name = intent.getStringExtra("name");
			plContent = intent.getStringExtra("plContent");
		}
		// The 5000 ms connection timeout means a server that cannot be reached ends in onFailure
		// rather than leaving the progress dialog up indefinitely.
		http = new HttpUtils(5000);
		// An expiry of zero keeps a repeated identical GET from being answered out of the response
		// cache, so each submit reaches the server.
		http.configDefaultHttpCacheExpiry(0);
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

	private void initView() {
		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		layout_1 = findViewById(R.id.layout_1);
		layout_1.setOnClickListener(this);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);

		layout_2 = findViewById(R.id.layout_2);
		layout_2.setOnClickListener(this);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);

		layout_3 = findViewById(R.id.layout_3);
		layout_3.setOnClickListener(this);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		cb_3 = (CheckBox) findViewById(R.id.cb_3);

		layout_4 = findViewById(R.id.layout_4);
		layout_4.setOnClickListener(this);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		cb_4 = (CheckBox) findViewById(R.id.cb_4);

		layout_5 = findViewById(R.id.layout_5);
		layout_5.setOnClickListener(this);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		cb_5 = (CheckBox) findViewById(R.id.cb_5);

		layout_6 = findViewById(R.id.layout_6);
		layout_6.setOnClickListener(this);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		cb_6 = (CheckBox) findViewById(R.id.cb_6);

		layout_7 = findViewById(R.id.layout_7);
		layout_7.setOnClickListener(this);
		tv_7 = (TextView) findViewById(R.id.tv_7);
		cb_7 = (CheckBox) findViewById(R.id.cb_7);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_1:
			selectType(cb_1, tv_1);
			break;
		case R.id.layout_2:
			selectType(cb_2, tv_2);
			break;
		case R.id.layout_3:
			selectType(cb_3, tv_3);
			break;
		case R.id.layout_4:
			selectType(cb_4, tv_4);
			break;
		case R.id.layout_5:
			selectType(cb_5, tv_5);
			break;
		case R.id.layout_6:
			selectType(cb_6, tv_6);
			break;
		case R.id.layout_7:
			selectType(cb_7, tv_7);
			break;
		case R.id.btn_ok:
			// At least one box must be checked before anything is sent. getDescroption depends on
			// this, because it trims a trailing comma that only exists when a label was added.
			if (cb_1.isChecked() || cb_2.isChecked() || cb_3.isChecked() || cb_4.isChecked() || cb_5.isChecked() || cb_6.isChecked() || cb_7.isChecked()) {
				description = "";
				description = getDescroption();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("description", description);
				params.addQueryStringParameter("contentId", contentId);
				String url;
				// Content reports send only description and contentId. Comment reports go to a
				// different endpoint and add username and plContent.
				if (isContent) {
					url = NetMethod.getUrl("report.app");
				} else {
					url = NetMethod.getUrl("reportComment.app");
					params.addQueryStringParameter("username", name);
					params.addQueryStringParameter("plContent", plContent);
				}
				Log.e("举报描述", description + "");
				http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(ReportActivity.this);
						pd.setMessage("努力加载中...");
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
						finish();
					}

					// Unlike success, failure leaves the screen open with the same boxes checked,
					// so pressing confirm again retries the same report.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(ReportActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(this, "至少选择一个举报类型", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换选中状态并改变选中类型的字体颜色
	 */
	private void selectType(CheckBox cb, TextView tv) {
		// Toggles the box by hand, because the click arrives on the whole row rather than on the
		// CheckBox.
		if (cb.isChecked()) {
			cb.setChecked(false);
		} else {
			cb.setChecked(true);
		}
		// The label colour follows the new state: maincolor when checked, color_poititle when
		// cleared.
		if (cb.isChecked()) {
			tv.setTextColor(getResources().getColor(R.color.maincolor));
		} else {
			tv.setTextColor(getResources().getColor(R.color.color_poititle));
		}
	}

	/**
	 * 获得 选中的所有描述集合（以逗号分隔）
	 */
	private String getDescroption() {
		// Labels are appended in fixed row order 1 to 7, each followed by a comma, whatever order
		// the boxes were ticked in.
		String str = "";
		if (cb_1.isChecked()) {
			str += "色情" + ",";
		}
		if (cb_2.isChecked()) {
			str += "谣言" + ",";
		}
		if (cb_3.isChecked()) {
			str += "政治" + ",";
		}
		if (cb_4.isChecked()) {
			str += "暴力" + ",";
		}
		if (cb_5.isChecked()) {
			str += "网络钓鱼" + ",";
		}
		if (cb_6.isChecked()) {
			str += "诱导分享" + ",";
		}

		if (cb_7.isChecked()) {
			str += "其他" + ",";
		}
		// Drops the final comma. For example, with rows 2 and 5 checked, "谣言,网络钓鱼," becomes
		// "谣言,网络钓鱼". With no box checked, str is empty and substring(0, -1) throws, so callers
		// must keep the check done in onClick.
		str = str.substring(0, str.length() - 1);
		Log.e("举报描述------------", str + "");
		return str;
	}
}
