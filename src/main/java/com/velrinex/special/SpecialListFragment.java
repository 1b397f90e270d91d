/*
 * Shows one channel's special topics in a pull-up list and loads them page by page from the
 * specialList.app endpoint. onCreateView reads the channel arguments, builds the HTTP client and
 * the list, then requests page 1. Each later pull-up asks initData for pageNo + 1 until totalPage
 * is reached. initData's callback parses the reply, updates pageNo and totalPage, and fills
 * al_info, which the adapter shows. Tapping a row opens SpecialTopicActivity for that topic.
 */
package com.velrinex.special;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alvivio.weitu.activity.SpecialTopicActivity;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.GetDataTask;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专题列表的Fragment
 */
public class SpecialListFragment extends Fragment implements View.OnClickListener {

	private String type;// 专题类型
	private String id;// 频道id
	private String title;// 标题
	private PullToRefreshListView mPlv_special;
	/**
	 * Set only after a successful reply, so a failed page keeps the old value and the next pull-up
	 * asks for that same page again.
	 */
	private int pageNo = 0;// 当前页码，0 为尚未加载
	private ProgressDialog pd;// 加载进度框
	private ArrayList<SpecialInfo> al_info = new ArrayList<SpecialInfo>();// 专题信息集合
	private SpecialListAdapter adapter;
	private HttpUtils http;
	private WeiTuApp app;
	/**
	 * Starts at 1 so the check in onPullUpToRefresh (0 >= 1 is false) still allows page 1 before
	 * any reply; each successful reply overwrites it with the server's count.
	 */
	private int totalPage = 1;// 总页数
	/**
	 * Passed to the adapter together with img_default; the fragment itself only creates it.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm = new HashMap<String, SoftReference<Bitmap>>();// 图片软引用缓存
	private Drawable img_default;// 默认图片

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		img_default = getActivity().getResources().getDrawable(
				R.drawable.dw_default);
		// Must run before initData, which sends id as the channelId parameter.
		getDataFromUp();// 读取传入的参数
		// The xUtils client used by every page request; 5000 is its timeout in milliseconds.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);// 不使用缓存
		app = (WeiTuApp) getActivity().getApplication();
		final View view_speciallistfragment = inflater.inflate(
				R.layout.layout_speciallistfragment, null);
		// initView creates the adapter that the reply callback notifies, so it has to come before
		// the first request.
		initView(view_speciallistfragment);
		// isFrist true shows the progress dialog; no pull-to-refresh view is waiting yet, hence
		// null.
		initData(1, true, null);// 加载第一页数据
		return view_speciallistfragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the span while
		// the fragment is resumed.
		MobclickAgent.onPageStart("SpecialListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpecialListFragment");
	}

	/**
	 * 加载专题列表数据
	 * 
	 * @param Num
	 *            页码
	 * @param isFrist
	 *            是否首次加载（首次加载时显示进度框）
	 * @param mRefreshedView
	 *            需要结束刷新的列表，可为null
	 */
	private void initData(int Num, boolean isFrist,
			final PullToRefreshBase<?> mRefreshedView) {
		// Builds a GET for the given page of this channel; the request runs asynchronously and the
		// callback methods below update the shared fields.
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("channelId", id);
		params.addQueryStringParameter("pageNo", String.valueOf(Num));
		http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("specialList.app"),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (isFrist) {
							pd = new ProgressDialog(getActivity());
							pd.setMessage("努力加载中...");
							pd.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Recorded before the body is parsed; example: a pull-up from page 1 calls
						// with Num 2, and success sets pageNo to 2.
						pageNo = Num;
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}
						// Both the success and failure paths dismiss and null the dialog, so a
						// later first-load call starts with no leftover dialog.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						Log.e(Num + "", responseInfo.result);
						if (responseInfo != null
								&& !"".equals(responseInfo.result)) {
							// The reply is parsed twice: first into the wrapper for totalPage,
							// then its Data string as a JSON array of SpecialInfo.
							SpeicalCommomInfoTotalPage infoTotalPage = JSON
									.parseObject(responseInfo.result,
											SpeicalCommomInfoTotalPage.class);
							totalPage = infoTotalPage.getTotalPage();
							List<SpecialInfo> list = JSON.parseArray(
									infoTotalPage.getData(), SpecialInfo.class);
							// Later pages are appended; page 1 (again when the view is recreated)
							// replaces the list.
							if (Num == 1) {
								al_info.clear();
							}
							al_info.addAll(list);
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The reply can arrive after the fragment has left its activity; without a
						// context, everything below, including ending the refresh, is skipped.
						if (getActivity() == null) {
							return;
						}
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.loadfailure),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 读取传入Fragment的参数
	 */
	private void getDataFromUp() {
		Bundle arguments = getArguments();
		type = arguments.getString("type");
		id = arguments.getString("id");
		title = arguments.getString("title");
	}

	/**
	 * 初始化控件
	 * 
	 * @param view_speciallistfragment
	 *            布局
	 */
	private void initView(View view_speciallistfragment) {
		mPlv_special = (PullToRefreshListView) view_speciallistfragment
				.findViewById(R.id.plv_special);
		mPlv_special.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只允许上拉加载
		CommonUtils.setMyRefreshLabel(mPlv_special);
		adapter = new SpecialListAdapter(getActivity(),
				WeiTuApp.screenWidth, al_info, hm,
				img_default);
		mPlv_special.setAdapter(adapter);
		mPlv_special
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pageNo starts at 0, so after a failed first load this asks for page 1
						// again. Example: with totalPage 3 and pageNo 3, every page is already
						// loaded.
						if (pageNo >= totalPage) {
							new GetDataTask(refreshView).execute();// 结束刷新状态
							Toast.makeText(getActivity(), "已经没有更多了...",
									Toast.LENGTH_SHORT).show();

						} else {
							// A success here appends the next page; example: pageNo 1 and
							// totalPage 3 request page 2.
							initData(pageNo + 1, false, refreshView);
						}

					}
				});
		mPlv_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SpecialTopicActivity.class);
				// 列表带有刷新头部，位置需减一
				intent.putExtra("topicId",
						String.valueOf(al_info.get(position - 1).getId()));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Closes the host activity for the back button id; other ids are ignored.
		switch (v.getId()) {
		case R.id.btn_back:// 点击了返回键
			getActivity().finish();// 结束自己
			break;
		}

	}

}
