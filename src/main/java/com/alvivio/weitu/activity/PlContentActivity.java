/*
 * Shows the current user's replies as a paged pull-to-refresh list fetched from the
 * myPlcontent.app endpoint. initData sends a GET with pageNo and userId and parses the reply as a
 * HomePageCommonInfo wrapper. When its return code is 0, the data is parsed as PlInfo items that
 * replace the list for page 1 or are appended otherwise, and pageNum and totalPage are recorded.
 * Pull-down reloads page 1, and pull-up asks for pageNum + 1 unless that exceeds totalPage.
 * Tapping a row opens DetailsActivity for that item's contentId.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.PlAdapter;
import com.alvivio.weitu.fastjontools.HomePageCommonInfo;
import com.alvivio.weitu.fastjontools.PlInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PlContentActivity extends Activity implements
		android.view.View.OnClickListener {

	private PullToRefreshListView mPlv;
	private TextView tv_title;
	private HttpUtils http;
	private ProgressDialog pd;
	private WeiTuApp app;
	private List<PlInfo> list_info;
	private PlAdapter plAdapter;
	
	/**
	 * Last page loaded with a zero return code; a failed pull-up leaves it unchanged, so the next
	 * pull-up asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Stays 0 until the first successful load, so a pull-up before then always takes the no-more
	 * branch, since 1 > 0.
	 */
	private int totalPage = 0;
	/**
	 * True until the first request ends: that request shows a progress dialog, and later ones use
	 * the list's refresh indicator.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {// 判断是否从后台唤醒到前台，如果是则跳转至启动界面，防止应用程序重新启动
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		setContentView(R.layout.layout_pl);
		app = (WeiTuApp) getApplication();
		list_info = new ArrayList<PlInfo>();
		initHttp();
		initView();
		// The first load has no pull gesture, so it passes a null view and the callbacks skip
		// onRefreshComplete.
		initData(null, 1);
	}

	private void initHttp() {
		// 5000 ms connection timeout, and a cache expiry of 0 so every page is fetched from the
		// network.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
	}

	private void initData(final PullToRefreshBase<?> mRefreshedView,
			final int num) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(num));
		params.addQueryStringParameter("userId",
				String.valueOf(WeiTuApp.userId));
		http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("myPlcontent.app"), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						if (isFirst) {
							pd = new ProgressDialog(PlContentActivity.this);
							pd.setMessage("努力加载中...");
							pd.show();
						}

					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String t = responseInfo.result;

						Log.e("我的回复的数据 ", "" + t);
						if (isFirst) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							isFirst = false;
						} else {
							if (mRefreshedView != null) {
								mRefreshedView.onRefreshComplete();
							}
							// Only a completed pull-down shows the refresh toast, because only it
							// asks for page 1.
							if (num == 1) {
								Toast.makeText(PlContentActivity.this, "刷新成功",
										Toast.LENGTH_SHORT).show();
							}
						}

						if (t != null) {

							Log.e("获取我喜欢的数据", "" + t);

							HomePageCommonInfo commontInfo = JSON
									.parseObject(t,
											HomePageCommonInfo.class);

							// A return code of 0 marks success; any other code shows the server's
							// detail text instead.
							if (commontInfo.getReturn() == 0) {
								List<PlInfo> parseArray = JSON.parseArray(
										commontInfo.getData(), PlInfo.class);
								// Page 1 replaces the list, and later pages append to it.
								if (num == 1) {
									list_info.clear();
								}
								pageNum = num;
								

								list_info.addAll(parseArray);
								totalPage = commontInfo.getTotalPage();
								plAdapter.notifyDataSetChanged();

							} else {
								Toast.makeText(PlContentActivity.this,
										commontInfo.getDetail(),
										Toast.LENGTH_SHORT).show();

							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure only ends the progress display; the list, pageNum and
						// totalPage stay as they were.
						if (isFirst) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							isFirst = false;
						} else {
							if (mRefreshedView != null) {
								mRefreshedView.onRefreshComplete();
							}
						}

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

	private void initView() {

		plAdapter = new PlAdapter(this, list_info);

		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的回复");
		mPlv = (PullToRefreshListView) findViewById(R.id.plv);

		mPlv.setMode(PullToRefreshBase.Mode.BOTH);
		CommonUtils.setMyRefreshLabel(mPlv);
		mPlv.setAdapter(plAdapter);

		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(refreshView, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With pageNum 3 and totalPage 3, no is 4, which exceeds 3, so no request is sent
				// and the toast is shown.
				int no = pageNum + 1;
				if (no > totalPage) {
					// The refresh indicator is closed by GetDataTask after a short background wait
					// rather than inside this callback.
					new GetDataTask(refreshView).execute();
					Toast.makeText(PlContentActivity.this, "已经没有更多了...",
							Toast.LENGTH_SHORT).show();
				} else {
					initData(refreshView, no);
				}

			}
		});
		mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PlContentActivity.this,
						DetailsActivity.class);

				// position - 1 skips the header row the pull-to-refresh list places at position 0.
				intent.putExtra("contentId", String
						.valueOf(list_info.get(position - 1).getContentId()));
				intent.putExtra("forComment", true);

				startActivity(intent);

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Waits 100 ms off the main thread, then ends the given view's refresh on the main thread in
	 * onPostExecute.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, Void> {

		private PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
