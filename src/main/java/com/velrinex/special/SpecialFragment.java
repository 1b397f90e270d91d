/*
 * Shows a grid of specials for a fixed city, loaded from the server when the view is created and
 * reloaded on pull-down. initData checks the network and sends the request. Its callback replaces
 * the shared list, builds a new adapter over it, and wires item clicks that open
 * SpecialBaseActivity for the tapped item. The progress dialog field pd is shared by the callbacks
 * and set back to null once dismissed.
 */
package com.velrinex.special;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.PublicInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpecialFragment extends Fragment implements View.OnClickListener {
	private HttpUtils http;
	private PullToRefreshGridView mPgv;
	private Drawable img_default;
	/**
	 * Shared by reference with each adapter built in initData, so clearing it here also empties
	 * the grid's data.
	 */
	private ArrayList<SpecialAllInfo> al_info = new ArrayList<SpecialAllInfo>();

	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		img_default = getActivity().getResources().getDrawable(
				R.drawable.dw_default);
		View view_special = inflater.inflate(R.layout.layout_specialfragment,
				null);
		initView(view_special);
		// The opening load passes true to show the progress dialog, and null because no pull
		// gesture is pending.
		initData(true, null);
		return view_special;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SpecialFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpecialFragment");
	}

	private void initData(final boolean isFirst,
			final PullToRefreshBase<?> mRefreshedView) {
		// The network check runs on every call, so both the opening load and each pull-down are
		// skipped with a toast while offline.
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			RequestParams rp = new RequestParams();
			// The city is a fixed query value, not read from any setting.
			rp.addQueryStringParameter("city", "厦门市");
			http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("specialModel.app"), rp,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							if (isFirst) {
								pd = new ProgressDialog(getActivity());
								pd.setMessage("努力加载中...");
								pd.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getActivity() == null) {
								return;
							}
							// Only a pull-down passes a refresh view, so the success toast appears
							// for reloads and not for the first load.
							if (mRefreshedView != null) {
								mRefreshedView.onRefreshComplete();
								Log.e("onSuccess", "刷新成功---------------");
								Toast.makeText(getActivity(), "刷新成功",
										Toast.LENGTH_LONG).show();
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
								pd = null;
							}
							// Cleared before parsing so a reload replaces the list instead of
							// appending to it; the grid is told at once, as a failed or empty
							// reload sets no new adapter.
							al_info.clear();
							if (mPgv.getRefreshableView().getAdapter() != null) {
								((SpecialFragmentAdapter) mPgv.getRefreshableView().getAdapter()).notifyDataSetChanged();
							}
							if (responseInfo != null) {
								String result = responseInfo.result;
								PublicInfo publicInfo = JSON.parseObject(
										result, PublicInfo.class);
								// A Return other than 0 leaves the list cleared and shows no
								// message.
								if (publicInfo.getReturn() == 0) {
									List<SpecialAllInfo> al_SpecialAllInfo = JSON
											.parseArray(publicInfo.getData(),
													SpecialAllInfo.class);
									al_info.addAll(al_SpecialAllInfo);
									if (al_info.size() <= 0) {
										Toast.makeText(getActivity(),
												"当前城市暂无数据",
												Toast.LENGTH_LONG).show();
									} else {
										// A new adapter is made for every successful non-empty
										// load, always over the same al_info list.
										SpecialFragmentAdapter adapter = new SpecialFragmentAdapter(
												getActivity(), al_info,
												WeiTuApp.screenWidth,
												img_default);
										mPgv.setAdapter(adapter);
										mPgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// A grid has no header row, so position indexes
												// al_info directly with no shift; type is always 1,
												// and id and title come from the tapped item.
												Intent intent = new Intent(
														getActivity(),
														SpecialBaseActivity.class);
												intent.putExtra("type",
														String.valueOf(1));
												intent.putExtra("id",
														String.valueOf(al_info
																.get(position)
																.getId()));
												intent.putExtra("title",
														  al_info.get(position).getName());
												startActivity(intent);

											}
										});
									}
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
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
											R.string.network_is_not_available),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void initView(View view) {
		mPgv = (PullToRefreshGridView) view.findViewById(R.id.pgv);
		// Only pull from the start is enabled, so a pull-down is the only gesture that reloads.
		mPgv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout startLabels = mPgv.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在加载...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = mPgv
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");

		mPgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Passes false so no blocking dialog appears, and the view so the callback can end
				// the pull animation.
				initData(false, refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("SpecialFragment", "onCreate");

	}

	@Override
	public void onClick(View v) {
		
	}
	
}
