/*
 * Shows a paged list of the topic collections of the user whose id arrives in the "userId" extra.
 * Each request to myTopicCollection.app loads one page and appends it to al_info, which the
 * SpecialListAdapter reads directly. onCreate builds the HTTP client and views, picks the title by
 * comparing that id with WeiTuApp.userId, then loads page 1 with a progress dialog. Pulling up
 * from the end requests pageNo + 1 until pageNo reaches totalPage; only the success callback
 * updates either value. Tapping a row opens SpecialTopicActivity for that topic.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.GetDataTask;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.special.SpecialInfo;
import com.velrinex.special.SpecialListAdapter;
import com.velrinex.special.SpeicalCommomInfoTotalPage;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

/**
 * 
 * 描    述：专题收藏
 */
public class CollectionActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView plv_special;
	private KJBitmap kjb;
	private ProgressDialog pd;
	private TextView tv_title;
	/**
	 * Accumulates every page received so far; the adapter holds this same list, so it is only
	 * appended to and followed by notifyDataSetChanged, never replaced.
	 */
	private ArrayList<SpecialInfo> al_info = new ArrayList<SpecialInfo>();
	private SpecialListAdapter adapter;
	/**
	 * Bitmap cache keyed by string and shared with the adapter; the soft references let the
	 * runtime reclaim images under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm = new HashMap<String, SoftReference<Bitmap>>();
	private Drawable img_default;
	/**
	 * Last page loaded successfully; totalPage below comes from the latest response and starts at
	 * 1, so a pull-up before any response is treated as the end.
	 */
	private int pageNo = 1;
	private int totalPage = 1;
	private String userId;
	private TextView tv_message;
	private boolean isCurrentUser = false;
	private HttpUtils http;
	private WeiTuApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_collectionactivity);
		userId = getIntent().getStringExtra("userId");
		img_default = getResources().getDrawable(R.drawable.dw_default);
		app=(WeiTuApp)getApplication();
		initHttp();
		initView();
		// WeiTuApp.userId is stringified for the comparison, e.g. extra "42" with WeiTuApp.userId
		// 42 gives the own-collection title; isCurrentUser later chooses the empty-list message.
		if(userId.equals(String.valueOf(WeiTuApp.userId))){
			tv_title.setText("我的收藏");
			isCurrentUser = true;
		}else{
			tv_title.setText("Ta的收藏");
			isCurrentUser = false;
		}
		initData(1, true, null);
	}

	private void initHttp(){
		// 5000 ms timeout; a cache expiry of 0 keeps xUtils from reusing an earlier GET response,
		// so each page is fetched fresh.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
	}
	private void initView() {
		tv_message = (TextView)findViewById(R.id.tv_message);
		tv_title = (TextView) findViewById(R.id.tv_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		plv_special = (PullToRefreshListView) this
				.findViewById(R.id.plv_special);
		// Only pull-from-end is enabled, so the list pages forward and never reloads from the top.
		plv_special.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		CommonUtils.setMyRefreshLabel(plv_special);
		adapter = new SpecialListAdapter(this, WeiTuApp.screenWidth, al_info,
				hm, img_default);
		plv_special.setAdapter(adapter);
		plv_special
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, pageNo 2 of totalPage 3 requests page 3. At 3 of 3 no
						// request is made; GetDataTask is given the view instead, and a toast says
						// there is no more.
						if (pageNo >= totalPage) {
							new GetDataTask(refreshView).execute();
							Toast.makeText(CollectionActivity.this,
									"已经没有更多了...", Toast.LENGTH_SHORT).show();
						} else {
							// pageNo is not advanced here; it moves to the requested number only
							// in onSuccess, so a failed load retries the same page on the next
							// pull.
							initData(pageNo + 1, false, refreshView);
						}
					}
				});

		plv_special
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(CollectionActivity.this,
								SpecialTopicActivity.class);
						// position counts the list's leading header row, so position 1 is al_info
						// index 0.
						intent.putExtra("topicId", String
								.valueOf(al_info.get(position - 1).getId()));
						startActivity(intent);
					}
				});

	}

	/**
	 * Fetches page num and appends its items to al_info. isFirst shows a progress dialog;
	 * mRefreshedView is the pull view to complete and is null on the first load.
	 */
	private void initData(final int num, final boolean isFirst,
			final PullToRefreshBase<?> mRefreshedView) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("pageNo",String.valueOf(num));
		http.send(HttpRequest.HttpMethod.GET, NetMethod
				.getUrl("myTopicCollection.app"), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Only the first load shows a dialog; pull-up loads rely on the pull
						// view's own indicator.
						if (isFirst) {
							pd = new ProgressDialog(
									CollectionActivity.this);
							pd.setMessage("努力加载中...");
							pd.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pageNo = num;
						// The pull view and the dialog are both closed before parsing, so the UI
						// is released even when the body is empty.
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						// An empty body adds nothing and leaves the list untouched.
						if (responseInfo != null
								&& !"".equals(responseInfo.result)) {
							SpeicalCommomInfoTotalPage infoTotalPage = JSON
									.parseObject(responseInfo.result,
											SpeicalCommomInfoTotalPage.class);
							// totalPage is refreshed on every response, so the server decides how
							// far the next pull-up may reach.
							totalPage = infoTotalPage.getTotalPage();
							List<SpecialInfo> list = JSON.parseArray(
									infoTotalPage.getData(),
									SpecialInfo.class);
							al_info.addAll(list);
							// The empty-state message is decided only for page 1. With no items,
							// the list is hidden and the text depends on whose collection this is;
							// a non-empty page 1 leaves visibility as the layout set it.
							if(pageNo == 1){
								if(al_info.size() <= 0){
									tv_message.setVisibility(View.VISIBLE);
									plv_special.setVisibility(View.GONE);
									if(isCurrentUser){
										tv_message.setText("还未收藏任何专题");
									}else{
										tv_message.setText("Ta还未收藏任何专题");
									}
								}
							}else{
								// Any later page makes sure the list is showing and the message
								// hidden.
								tv_message.setVisibility(View.GONE);
								plv_special.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						// A failure adds nothing and leaves pageNo as it was.
						Toast.makeText(CollectionActivity.this,
								getResources().getString(R.string.loadfailure),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking is paired: onResume here and onPause below.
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

		default:
			break;
		}
	}
}
