/*
 * Searches by keyword as the user types. It first asks the app server for matching sound entries.
 * When that answer still matches the current text, it queries AMap for points of interest in the
 * city from WeiTuApp.cityCode. Both result lists feed one PoiSearchAdapter, and pulling up from
 * the end fetches more POI pages using the shared currentPage and totalPage counters. Tapping a
 * sound opens DetailsActivity; tapping a POI either stores it in WeiTuApp's static fields or
 * returns it to the caller, then closes the screen.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.PoiSearchAdapter;
import com.alvivio.weitu.fastjontools.PoisInfo;
import com.alvivio.weitu.fastjontools.SearchSoundInfo;
import com.alvivio.weitu.fastjontools.SoundInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.GetDataTask;
import com.alvivio.weitu.utils.UserInfo;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends Activity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private EditText mEt_keyword;
	private PullToRefreshListView mPlv_search;
	private PoiSearchAdapter adapter;
	/**
	 * POIs from every page loaded for the current keyword, appended in order and cleared whenever
	 * the keyword changes.
	 */
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
	private TextView mTv_loading;
	private View mBtn_back;
	private View mBtn_search;

	/**
	 * Set only by a pull-up that starts a page load, so onPoiSearched can end that refresh
	 * animation.
	 */
	private PullToRefreshBase<ListView> mRefreshView;
	/**
	 * Index of the last POI page shown. It is -1 after a new keyword until that keyword's first
	 * page arrives, so the next request asks for page 0.
	 */
	private int currentPage = 0;
	/**
	 * Page count reported by the last POI result; compared with currentPage to decide whether a
	 * pull-up can load more.
	 */
	private int totalPage = 0;
	private int pageSize = 25;

	private WeiTuApp app;
	private HttpUtils http;

	/**
	 * Read from the launching intent; decides whether a picked POI is stored in WeiTuApp or
	 * returned through setResult.
	 */
	private boolean isFromHome = false;
	/**
	 * Sound entries from the server search for the current keyword; row positions treat them as
	 * listed ahead of the POIs.
	 */
	private ArrayList<SoundInfo> al_sound = new ArrayList<SoundInfo>();

	private TextView tv_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 5000 ms connection timeout; a cache expiry of 0 keeps repeated keyword searches from
		// being answered out of the HTTP cache.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		app = (WeiTuApp) getApplication();

		// A non-null bundle means the system recreated this screen, so the app is restarted from
		// SplashActivity with the activities above it cleared.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		setContentView(R.layout.layout_poisearchactivity);
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mBtn_back = findViewById(R.id.btn_back);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		mBtn_back.setOnClickListener(this);
		mBtn_search = findViewById(R.id.btn_search);
		mBtn_search.setOnClickListener(this);
		mEt_keyword = (EditText) findViewById(R.id.et_keyword);
		mEt_keyword.requestFocus();
		mEt_keyword.setFocusableInTouchMode(true);

		// Same view id as tv_loading, so both fields point at one status label.
		mTv_loading = (TextView) findViewById(R.id.tv_loading);
		mTv_loading.setVisibility(View.GONE);
		mPlv_search = (PullToRefreshListView) findViewById(R.id.plv_search);
		// Only pull-from-end is enabled, which is why onPullDownToRefresh stays empty.
		mPlv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		CommonUtils.setMyRefreshLabel(mPlv_search);
		// The network is checked only once here. If it is down, no text watcher is attached, and
		// typing never starts a search on this screen.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(PoiSearchActivity.this, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
		} else {
			mEt_keyword.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					if (!CommonUtils.isNetworkAvailable(PoiSearchActivity.this)) {
						tv_loading.setText(getResources().getString(R.string.network_is_not_available));
					} else {// 联网搜索
						// An empty or all-blank keyword hides both the list and the status label
						// instead of searching.
						if (!"".equals(mEt_keyword.getText().toString().trim())) {

							// Starting from -1 lets the first POI result raise currentPage to 0,
							// which onPoiSearched takes as the cue to build a new adapter.
							currentPage = -1;
							totalPage = 1;
							al_sound.clear();
							pois.clear();
							al_sound.clear();
							// 开始搜索
							tv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(getResources().getString(R.string.loading));
							mPlv_search.setVisibility(View.GONE);
							RequestParams params = new RequestParams();
							params.addQueryStringParameter("tag", mEt_keyword.getText().toString().trim());
							// The server search runs first. The POI search is started only from
							// its success callback, so sounds are already in al_sound when POIs
							// arrive.
							http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("searchByName.app"), params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									SearchSoundInfo soundInfo = JSON.parseObject(responseInfo.result, SearchSoundInfo.class);
									// Responses for older keystrokes are dropped by comparing the
									// echoed tag with the current text.
									if (soundInfo.getTag().equals(mEt_keyword.getText().toString().trim())) {
										List<SoundInfo> list = JSON.parseArray(soundInfo.getData(), SoundInfo.class);
										al_sound.addAll(list);
										// 开始搜索Poi
										PoiSearch.Query query = new PoiSearch.Query(mEt_keyword.getText().toString().trim(), "", WeiTuApp.cityCode);
										// currentPage is -1 at this point, so this requests page
										// 0.
										query.setPageNum(currentPage + 1);
										query.setPageSize(pageSize);
										PoiSearch poiSearch = new PoiSearch(PoiSearchActivity.this, query);
										poiSearch.setOnPoiSearchListener(PoiSearchActivity.this);
										poiSearch.searchPOIAsyn();
									}

								}

								@Override
								public void onFailure(HttpException error, String msg) {
									tv_loading.setVisibility(View.VISIBLE);
									mPlv_search.setVisibility(View.GONE);
									tv_loading.setText(getResources().getString(R.string.network_is_not_available));
								}
							});
						} else {
							mPlv_search.setVisibility(View.GONE);
							mTv_loading.setVisibility(View.GONE);
						}
					}

				}
			});
		}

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

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

		// Ends a pending pull-up refresh whether or not the search succeeded.
		if (mRefreshView != null) {
			mRefreshView.onRefreshComplete();
		}
		// rCode 0 is taken as success; any other code or a null result only changes the status
		// text.
		if (rCode == 0 && result != null) {
			// A result whose query string differs from the current text belongs to an earlier
			// keyword and is ignored.
			if (result.getQuery() != null && result.getQuery().getQueryString().equals(mEt_keyword.getText().toString().trim())) {
				// For a new keyword, currentPage goes from -1 to 0 and a fresh adapter is built. A
				// later pull-up page takes it from 0 to 1 and only notifies the existing adapter.
				currentPage++;
				totalPage = result.getPageCount();
				ArrayList<PoiItem> list_pois = result.getPois();
				pois.addAll(list_pois);
				// The no-result message appears only when both the POIs and the sounds are empty.
				if (pois.size() + al_sound.size() == 0) {
					mTv_loading.setText(getResources().getString(R.string.no_result));
					mTv_loading.setVisibility(View.VISIBLE);
					mPlv_search.setVisibility(View.GONE);
				} else {
					if (currentPage > 0) {
						adapter.notifyDataSetChanged();
					} else {
						// Refresh and click listeners are attached here, once per keyword,
						// together with the adapter built for its first page.
						adapter = new PoiSearchAdapter(pois, al_sound, this);
						mPlv_search.setAdapter(adapter);
						mPlv_search.setOnRefreshListener(this);
						mPlv_search.setOnItemClickListener(this);
					}
					mTv_loading.setVisibility(View.GONE);
					mPlv_search.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mTv_loading.setText(getResources().getString(R.string.loadfailure));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are used as 1-based, so index = position - 1. With no sounds, every row
		// is a POI.
		if (al_sound.size() <= 0) {
			if (isFromHome) {
				// When launched from home, the choice is kept in WeiTuApp's static poisInfo and
				// flagged with isFromHome instead of being returned.
				WeiTuApp.poisInfo = new PoisInfo(pois.get(position - 1).getTitle(), pois.get(position - 1).getLatLonPoint().getLatitude(), pois.get(position - 1)
						.getLatLonPoint().getLongitude(), pois.get(position - 1).getCityName());
				WeiTuApp.isFromHome = true;
			} else {
				Intent data = new Intent();
				data.putExtra("cityName", pois.get(position - 1).getCityName());
				data.putExtra("lat", pois.get(position - 1).getLatLonPoint().getLatitude());
				data.putExtra("lng", pois.get(position - 1).getLatLonPoint().getLongitude());
				data.putExtra("poiName", pois.get(position - 1).getTitle());
				// Otherwise the caller receives name, city and coordinates under
				// resultCode_toFmSearch.
				setResult(UserInfo.resultCode_toFmSearch, data);
			}
			finish();

		} else {
			// Rows 1 to al_sound.size() are sounds. Opening one starts DetailsActivity and leaves
			// this screen open.
			if (position <= al_sound.size()) {
				Intent intent = new Intent(PoiSearchActivity.this, DetailsActivity.class);
				intent.putExtra("contentId", String.valueOf(al_sound.get(position - 1).getContentId()));
				startActivity(intent);
			} else {
				// POI rows follow the sounds. With 3 sounds, position 5 maps to pois.get(5 - 3 -
				// 1), the second POI.
				if (isFromHome) {
					WeiTuApp.poisInfo = new PoisInfo(pois.get(position - al_sound.size() - 1).getTitle(), pois.get(position - al_sound.size() - 1).getLatLonPoint().getLatitude(), pois.get(position
							- al_sound.size() - 1).getLatLonPoint().getLongitude(), pois.get(position - al_sound.size() - 1).getCityName());
					WeiTuApp.isFromHome = true;
				} else {
					Intent data = new Intent();
					data.putExtra("cityName", pois.get(position - al_sound.size() - 1).getCityName());
					data.putExtra("lat", pois.get(position - al_sound.size() - 1).getLatLonPoint().getLatitude());
					data.putExtra("lng", pois.get(position - al_sound.size() - 1).getLatLonPoint().getLongitude());
					data.putExtra("poiName", pois.get(position - al_sound.size() - 1).getTitle());
					setResult(UserInfo.resultCode_toFmSearch, data);
				}
				finish();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No more pages remain once currentPage reaches totalPage - 1. For example, with 3 pages,
		// currentPage 2 lands here, runs GetDataTask on the refresh view and shows a toast instead
		// of searching.
		if (currentPage >= (totalPage - 1)) {
			new GetDataTask(refreshView).execute();
			Toast.makeText(PoiSearchActivity.this, "已经没有更多了...", Toast.LENGTH_SHORT).show();
		} else {

			// Kept so onPoiSearched can finish this refresh when the next page arrives.
			mRefreshView = refreshView;
			// 开始搜索Poi
			PoiSearch.Query query = new PoiSearch.Query(mEt_keyword.getText().toString().trim(), "", WeiTuApp.cityCode);
			query.setPageNum(currentPage + 1);
			query.setPageSize(pageSize);
			PoiSearch poiSearch = new PoiSearch(PoiSearchActivity.this, query);
			poiSearch.setOnPoiSearchListener(PoiSearchActivity.this);
			poiSearch.searchPOIAsyn();
		}
	}
}
