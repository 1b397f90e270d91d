/*
 * Shows a paged, pull-to-refresh list of either a user's fans or the users they follow, fetched as
 * JSON from the server. The Intent extras pick the mode ("isFans") and the subject user
 * ("userId"), and that mode sets both the endpoint and the title. Every load goes through
 * initData, which adds parsed FansInfo rows to list_info, the list the adapter shows. Pull-down
 * reloads page 1, and pull-up asks for the page after pageNum. Tapping a row opens
 * UserHomeActivity for that user.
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
import com.alvivio.weitu.adapter.FansAdapter;
import com.alvivio.weitu.fastjontools.FansInfo;
import com.alvivio.weitu.fastjontools.HomePageCommonInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends Activity implements View.OnClickListener {
	private WeiTuApp app;
	private HttpUtils http;
	/**
	 * Last page that loaded successfully; it changes only in onSuccess, so a failed pull-up leaves
	 * it as it was.
	 */
	private int pageNum = 1;
	/**
	 * Page count reported by the server; while it is 0, before the first successful load, any
	 * pull-up is treated as having no more pages.
	 */
	private int totalPage = 0;
	private ProgressDialog pd;
	/**
	 * True until the first response or failure arrives; it decides between the blocking progress
	 * dialog and the pull-to-refresh indicator.
	 */
	private boolean isFirst = true;
	private FansAdapter fansAdapter;
	/**
	 * The same list instance is handed to FansAdapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<FansInfo> list_info = new ArrayList<FansInfo>();
	private boolean isFans;
	private TextView tv_title;
	private int userId;
	private String contentUserName;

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
		app = (WeiTuApp) getApplication();
		setContentView(R.layout.layout_fans);
		
		fansAdapter = new FansAdapter(this, list_info);
		
		initHttp();
		Intent intent = getIntent();
		isFans = intent.getBooleanExtra("isFans", false);
		userId = intent.getIntExtra("userId", 0);
		contentUserName = intent.getStringExtra("contentUserName");
		initView();
		// The first load passes no refresh view because the progress dialog shows progress
		// instead.
		if (isFans) {
			initData("myfensi1.app", null, 1);
		} else {
			initData("myAttention1.app", null,1);
		}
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

	/**
	 * Requests page num for userId and merges the rows into list_info. A page-1 result replaces
	 * the list and any later page is appended. mRefreshedView may be null and is completed once
	 * the response or failure arrives.
	 */
	private void initData(String url, final PullToRefreshBase<?> mRefreshedView,final int num) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", String.valueOf(userId));
		params.addQueryStringParameter("pageNo", String.valueOf(num));
		http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl(url), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Only the first request shows a dialog; later requests come from a pull
						// gesture that already shows its own indicator.
						if (isFirst) {
							pd = new ProgressDialog(FansActivity.this);
							pd.setMessage("努力加载中...");
							pd.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						if (isFirst) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							isFirst = false;
						}else{
							if (mRefreshedView != null)
								mRefreshedView.onRefreshComplete();
							// Only a pull-down, which always asks for page 1, shows the
							// refresh-succeeded toast.
							if (num == 1) {
								Toast.makeText(FansActivity.this, "刷新成功",
										Toast.LENGTH_SHORT).show();
							}
						}
						if (json != null) {
							Log.e("获取我喜欢的数据",""+json);
							HomePageCommonInfo commontInfo = JSON.parseObject(
									json, HomePageCommonInfo.class);
							// A return code of 0 means success, and the data string is then parsed
							// as an array of FansInfo.
							if (commontInfo.getReturn() == 0) {
								List<FansInfo> parseArray = JSON.parseArray(
										commontInfo.getData(), FansInfo.class);
								// Clearing here, and not when the request starts, keeps the old
								// rows on screen until the new page 1 has arrived.
								if (num == 1) {
									list_info.clear();
								}
								// pageNum follows what actually loaded: with pageNum 2 and a
								// successful pull-up, num is 3 and pageNum becomes 3.
								pageNum = num;
								list_info.addAll(parseArray);
								totalPage = commontInfo.getTotalPage();
								fansAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(FansActivity.this,
										commontInfo.getDetail(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the first load reports a failure with a toast; a failed refresh
						// just stops the indicator.
						if (isFirst) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							isFirst = false;
							Toast.makeText(FansActivity.this, "获取数据失败",
									Toast.LENGTH_SHORT).show();
						}else{
							if (mRefreshedView != null)
								mRefreshedView.onRefreshComplete();
						}
					}
				});
	}

	private void initHttp() {
		// 5000 ms timeout, and a cache expiry of zero so GET responses are not served from the
		// cache.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
	}
	
	private void initView() {
		PullToRefreshListView mPlv = (PullToRefreshListView) findViewById(R.id.plv);
		// BOTH turns on pull-down (reload page 1) and pull-up (next page).
		mPlv.setMode(PullToRefreshBase.Mode.BOTH);
		CommonUtils.setMyRefreshLabel(mPlv);
		mPlv.setAdapter(fansAdapter);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (isFans) {
			// The title shows the "my" wording when the listed user is the logged-in user
			// (WeiTuApp.userId) and the "Ta's" wording otherwise.
			if (WeiTuApp.userId == userId) {
				tv_title.setText("我的粉丝");
			}else{
				tv_title.setText("Ta的粉丝");
			}
		}else{
			if (WeiTuApp.userId == userId) {
				tv_title.setText("我的关注");
			}else{
				tv_title.setText("Ta的关注");
			}
		}
		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isFans) {
					initData("myfensi1.app",refreshView,1);
				}else{
					initData("myAttention1.app",refreshView,1);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: with totalPage 3 and pageNum 3, no is 4, so no request is sent and the
				// user is told there is no more.
				final int no = pageNum+1;
				if(no > totalPage){
					// The refresh is completed through a short-delayed task, not inside this
					// listener call, so the pull-up indicator still gets reset.
					new GetDataTask(refreshView).execute();
					Toast.makeText(FansActivity.this, "已经没有更多了...",
							Toast.LENGTH_SHORT).show();
				}else{
					if (isFans) {
						initData("myfensi1.app",refreshView,no);
					}else{
						initData("myAttention1.app",refreshView,no);
					}
				}
			}

		});
		mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FansActivity.this,
						UserHomeActivity.class);
				// The list view's position includes its header row, so position-1 indexes
				// list_info.
				intent.putExtra("contentUserId", list_info.get(position-1)
						.getUserid());
				intent.putExtra("contentUserName",list_info.get(position-1)
						.getRealname());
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
	 * Waits about 100 ms in the background, then calls onRefreshComplete on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}
		@Override
		protected Void doInBackground(Void... params) {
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
