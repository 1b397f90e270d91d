/*
 * Shows the user's system messages in a list that loads more pages from the server as the user
 * pulls up from the bottom, and lets a message be opened or deleted. Each page request goes
 * through initData, whose callbacks update the shared list, the adapter, the page counters and the
 * shared progress dialog. The delete dialog sends its own request and removes the row only on
 * success. Clicking a row records its index, so that onResume, which runs when the detail screen
 * closes, can set that item's flag to 1.
 */
package com.velrinex.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.GetDataTask;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends Fragment {
	private WeiTuApp app;
	private ProgressDialog pd = null;
	private HttpUtils http;
	private PullToRefreshListView plv_sysmsg;
	private SystemMsgAdapter adapter;
	/**
	 * Index into al_info of the row last opened, or -1 when none is pending; onResume uses it and
	 * then resets it.
	 */
	private int selectPosition = -1;
	/**
	 * Page count from the last successful response. It starts at 1, so if the opening load never
	 * ran, pageNo 0 is below it and the first pull-up still asks for page 1.
	 */
	private int totalPage = 1;
	/**
	 * Last page loaded successfully, 0 before any. It only changes in onSuccess, so a failed load
	 * leaves it unchanged and the next pull-up asks for the same page again.
	 */
	private int pageNo = 0;

	private ArrayList<SystemMessageDetails> al_info = new ArrayList<SystemMessageDetails>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (WeiTuApp) getActivity().getApplication();
		View view_sysmsgfm = inflater.inflate(R.layout.layout_sysmsgfm, null);
		adapter = new SystemMsgAdapter(al_info, getActivity());
		// 5000 ms connection timeout, and a cache expiry of 0 so a repeated GET of the same page
		// goes to the network instead of the cache.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		initView(view_sysmsgfm);
		// With no network the first page is not requested and the list stays empty; pageNo is
		// still 0, so a later pull-up requests page 1.
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			initData(1, true, null);
		}
		return view_sysmsgfm;
	}
	/**
	 * Requests page Num for the current user. isFrist shows a blocking progress dialog only for
	 * the opening load, and mRefreshedView is the pull view to release when the response arrives,
	 * null for the opening load.
	 */
	private void initData(final int Num, final boolean isFrist,
			final PullToRefreshBase<?> mRefreshedView) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				String.valueOf(WeiTuApp.userId));
		params.addQueryStringParameter("pageNo", String.valueOf(Num));
		http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("systemMessage.app"),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (isFrist) {
							pd = new ProgressDialog(getActivity());
							pd.setMessage(getResources().getString(
									R.string.loading));
							pd.show();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response can arrive after the fragment has been detached; returning
						// here skips every UI update, including pageNo and the refresh view.
						if (getActivity() == null) {
							return;
						}
						pageNo = Num;
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}

						// pd is a field shared with the delete request, so its state is checked
						// rather than assumed to belong to this request.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// The body is parsed twice: first into SystemMsgInfo, whose Data field is
						// itself a JSON array string, then that string into the message list.
						SystemMsgInfo systemMsgInfo = JSON.parseObject(
								responseInfo.result, SystemMsgInfo.class);
						totalPage = systemMsgInfo.getTotalPage();

						List<SystemMessageDetails> list = JSON.parseArray(
								systemMsgInfo.getData(),
								SystemMessageDetails.class);
						// Page 1 (again when the view is recreated) replaces the list and later
						// pages are appended, so the list holds pages 1..pageNo in request order.
						if (Num == 1) {
							al_info.clear();
						}
						al_info.addAll(list);
						adapter.notifyDataSetChanged();
						// Only an empty list overall shows the message, so an empty later page
						// appended to a non-empty list stays silent.
						if(al_info.size() == 0){
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notSystemMessage), Toast.LENGTH_SHORT).show();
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
						}
						Toast.makeText(getActivity(),
								getResources().getString(R.string.loadfailure),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SystemMessageFragment");
		// Example: opening row 2 sets selectPosition to 2; on return, al_info.get(2) gets flag 1,
		// the list redraws, and the marker is cleared so later resumes change nothing.
		if (selectPosition != -1) {
			al_info.get(selectPosition).setFlag(1);
			adapter.notifyDataSetChanged();
			selectPosition = -1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemMessageFragment");
	}

	private void initView(View view_sysmsgfm) {
		plv_sysmsg = (PullToRefreshListView) view_sysmsgfm.findViewById(R.id.plv_sysmsg);
		// Only pull from the end is enabled, so loading the next page is the only refresh this
		// list performs.
		plv_sysmsg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		CommonUtils.setMyRefreshLabel(plv_sysmsg);
		plv_sysmsg.setAdapter(adapter);
		plv_sysmsg
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: totalPage 3 and pageNo 3 means every page is loaded, so no
						// request is sent; with pageNo 2 it asks for page 3.
						if (pageNo >= totalPage) {
							new GetDataTask(refreshView).execute();
							Toast.makeText(getActivity(), "已经没有更多了...",
									Toast.LENGTH_SHORT).show();
						} else {
							initData(pageNo + 1, false, refreshView);
						}
					}
				});
		plv_sysmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by one for the pull-to-refresh header
				selectPosition = position - 1;
				Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
				// The same header-shifted index selects the item, which is passed to the detail
				// screen under the key details.
				intent.putExtra("details", al_info.get(position - 1));
				startActivity(intent);
			}

		});
		ListView refreshableView = plv_sysmsg.getRefreshableView();

		// Long clicks are attached to the inner ListView, and showDialog subtracts one from the
		// reported position just as the click handler does.
		refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showDialog(position);
				return true;
			}
		});
	}
	/**
	 * Asks for confirmation, then deletes row position - 1 by its id, first on the server and,
	 * once that call succeeds, from the local list.
	 */
	private void showDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestParams rp = new RequestParams();
				rp.addQueryStringParameter("id", String.valueOf(al_info.get(position - 1).getId()));
				http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("deleteSystemMessage.app"),
						rp, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
									// Unlike the page load, the delete always shows its own
									// dialog, replacing whatever pd held before.
									pd = new ProgressDialog(getActivity());
									pd.setMessage(getActivity().getResources()
											.getString(R.string.loading));
									pd.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (getActivity() == null) {
									return;
								}
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
									pd = null;
								}
								// The local row is removed only in this success path, so a failed
								// delete leaves the list unchanged.
								al_info.remove(position - 1);
								adapter.notifyDataSetChanged();
								Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								if (getActivity() == null) {
									return;
								}
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
									pd = null;
								}
								Toast.makeText(getActivity(), "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
		// The cancel button adds nothing beyond the dialog's own dismissal.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
}
