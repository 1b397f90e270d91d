/*
 * Lists the users who liked the content named by the "contentId" extra, fetched page by page from
 * Listdianzhan.app and appended to listDetailsCommentGoodInfo. onCreate loads page 1 with a
 * progress dialog. While pageNoOfCurrent is below pageNoOfTotal, each pull-up from the end
 * advances pageNoOfCurrent and requests the next page; pageNoOfTotal is set by every successful
 * response. The adapter is created over the shared list on the first successful page and only
 * notified afterwards. Tapping another user's row opens UserHomeActivity for that user, and
 * GetDataTask ends a pull when there is nothing more to load.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.alvivio.weitu.adapter.DetailsCommentGoodAdapter;
import com.alvivio.weitu.fastjontools.DetailsCommentGoodInfo;
import com.alvivio.weitu.fastjontools.HomePageCommonInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailsCommentGoodActivity extends Activity implements View.OnClickListener{
	private PullToRefreshListView details_comment_good_pulltorefresh = null; 
	private DetailsCommentGoodAdapter detailsCommentGoodAdapter; 
	private  WeiTuApp app;
	private HttpUtils http;
	/**
	 * Shared with the adapter once it exists, so it is appended to in place.
	 */
	private List<DetailsCommentGoodInfo> listDetailsCommentGoodInfo = new ArrayList<DetailsCommentGoodInfo>();
	private String contentId = "";
	private int pageNoOfCurrent = 1;
	/**
	 * Starts at 0, so a pull-up before the first successful response finds no next page.
	 */
	private int pageNoOfTotal = 0;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates this activity from saved state, it starts SplashActivity with
		// CLEAR_TOP and finishes this instance.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this,SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.details_comment_good_layout);
		app = (WeiTuApp) this.getApplication();
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		contentId = getIntent().getStringExtra("contentId");
		initView();
		//获取网络数据
		initData(pageNoOfCurrent, null);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_comment_good_btn_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	private void initView(){
		details_comment_good_pulltorefresh = (PullToRefreshListView)findViewById(R.id.details_comment_good_pulltorefresh);	
		details_comment_good_pulltorefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		CommonUtils.setMyRefreshLabel(details_comment_good_pulltorefresh);
		//返回
		View details_comment_good_btn_back = findViewById(R.id.details_comment_good_btn_back);
		details_comment_good_btn_back.setOnClickListener(this);
		details_comment_good_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			// For example, on page 2 of 3 the counter becomes 3 and page 3 is requested. At 3 of
			// 3, GetDataTask just closes the pull and a toast says there is no more.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						//判断是否有下一页
						if(pageNoOfCurrent < pageNoOfTotal){
							// The counter is advanced before the request is sent, and put back if it fails.
							pageNoOfCurrent++;
							initData(pageNoOfCurrent, refreshView);
							
						}else{
							//呈现数据
							new GetDataTask(refreshView).execute();
							Toast.makeText(DetailsCommentGoodActivity.this, "已经没有更多了...",Toast.LENGTH_SHORT).show();
						}
			}
		});
		details_comment_good_pulltorefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows of the current user open nothing; any other row passes that user's name and
				// id to UserHomeActivity. position counts the list's header row, hence position -
				// 1.
				if(WeiTuApp.userId!=(listDetailsCommentGoodInfo.get(position-1)).getDianzhanid()){
				   //当前用户与点赞用户信息不一致
				   Intent intent = new Intent(DetailsCommentGoodActivity.this,UserHomeActivity.class);
				   intent.putExtra("contentUserName", listDetailsCommentGoodInfo.get(position-1).getDianzhanName());
				   intent.putExtra("contentUserId", listDetailsCommentGoodInfo.get(position-1).getDianzhanid());
				   startActivity(intent);
				}
			}
		});
	}
	private void initData(int pageNo,final PullToRefreshBase<ListView> refreshView) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("contentId",contentId);
		// The current user's id is sent along with the content id and the page number.
		params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));	
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		http.send(HttpRequest.HttpMethod.GET, NetMethod
				.getUrl("Listdianzhan.app"), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// A null refreshView marks the initial load, the only one that shows a
						// dialog.
						if (refreshView == null) {
							pDialog = new ProgressDialog(DetailsCommentGoodActivity.this);
							pDialog.setMessage("努力加载中...");
							pDialog.show();
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取网络数据
						if (refreshView == null) {
							// Closes whichever indicator onStart relied on: the dialog for the
							// initial load, the pull view otherwise.
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
								pDialog = null;
							}
						}else {
							refreshView.onRefreshComplete();
						}
						// A null body changes nothing.
						if (responseInfo.result != null) {
								HomePageCommonInfo commontInfo = JSON.parseObject(responseInfo.result, HomePageCommonInfo.class);
								// Only a detail of "请求成功" counts as success. Any other detail
								// shows a parse-failure toast and leaves pageNoOfTotal and the
								// list as they were.
								if(commontInfo.getDetail().equals("请求成功")){
									pageNoOfTotal = commontInfo.getTotalPage();
									//获取点赞详细信息
									List<DetailsCommentGoodInfo> listInfo = JSON.parseArray(commontInfo.getData(),DetailsCommentGoodInfo.class);
									listDetailsCommentGoodInfo.addAll(listInfo);
									// The first page sets an adapter over the accumulated list; later
									// pages only refresh it, so the list keeps its scroll position.
									if (detailsCommentGoodAdapter == null) {
										detailsCommentGoodAdapter = new DetailsCommentGoodAdapter(DetailsCommentGoodActivity.this,WeiTuApp.userId,listDetailsCommentGoodInfo);
										details_comment_good_pulltorefresh.setAdapter(detailsCommentGoodAdapter);
									} else {
										detailsCommentGoodAdapter.notifyDataSetChanged();
									}

								}else{
									Toast.makeText(DetailsCommentGoodActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
								}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (refreshView == null) {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
								pDialog = null;
							}
						}else {
							refreshView.onRefreshComplete();
							// Only pull-up requests moved the counter, so only they put it back;
							// the initial load never incremented it. For example, a failed request
							// for page 3 returns the counter to 2, so the next pull asks for page
							// 3 again.
							pageNoOfCurrent--;
						}

						Toast.makeText(DetailsCommentGoodActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Closes a pull-to-refresh after a 100 ms background pause, then refreshes the adapter if one
	 * exists; it serves pulls that make no request.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<ListView>  refreshView;
		public GetDataTask(PullToRefreshBase<ListView> refreshedView) {
			refreshView = refreshedView;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, where touching the view and adapter is
			// allowed.
			refreshView.onRefreshComplete();
			if (detailsCommentGoodAdapter != null) {
				detailsCommentGoodAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
}
