/*
 * Turns one spoken query into a search screen. The speech recognizer starts listening as soon as
 * the activity is created, and its listener swaps the recording panel for the result panel when
 * speech ends or fails. The final recognized text goes first to the app server's name search,
 * whose matching sound items fill al_sound, and then to a paged place search whose results fill
 * pois. Both lists feed one adapter and are read back by row position, sounds first and places
 * after them. Pulling up loads the next place page, tapping a sound opens its details, and tapping
 * a place hands it back and closes the screen.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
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
import com.alvivio.weitu.utils.SpeechJsonParser;
import com.alvivio.weitu.utils.UserInfo;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpeechActivity extends Activity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener {
	
	/**
	 * Created and configured in onCreate, then cancelled and destroyed in onDestroy.
	 */
	private SpeechRecognizer mIat;
	private View layout_1;
	private View layout_2;
	private ImageView img_speech_btn;
	private TextView tv_result;
	private PullToRefreshListView mPlv;
	private View layout_plv;
	private View layout_result;
	/**
	 * Holds the last non-empty recognized text; every later page request reuses it, so all pages
	 * belong to the same query.
	 */
	private String queryStr = "";
	private int currentPage = 0;// 当前页面，从0开始计数
	private int pageSize = 25;// 每页显示多少条
	private int totalPage = 1;// 总页数
	/**
	 * These two lists are handed to the adapter by reference and are filled in place, followed by
	 * notifyDataSetChanged or a new setAdapter, never replaced.
	 */
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
	private ArrayList<SoundInfo> al_sound = new ArrayList<SoundInfo>();
	private PoiSearchAdapter adapter;
	private HttpUtils http;
	private ProgressDialog pd;
	/**
	 * Kept so that onPoiSearched can end the refreshing indicator of the pull that asked for the
	 * page.
	 */
	private PullToRefreshBase<?> mRefreshedView;
	private WeiTuApp app;
	/**
	 * Read from the starting intent; it decides whether a chosen place goes into static WeiTuApp
	 * fields or comes back as the activity result.
	 */
	private Boolean isFromHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connection timeout of 5000 ms; a cache expiry of 0 keeps a repeated tag from being
		// answered from the HTTP cache.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		app = (WeiTuApp) getApplication();
		// A restored instance is sent back through the splash screen, which sets the static
		// WeiTuApp fields again.
		if (savedInstanceState != null) {
			// 系统出错重启
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		setContentView(R.layout.layout_speechactivity);
		initView1();
		initView2();
		// Both views are bound before listening starts, because the recognizer callbacks write to
		// them.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIat.setParameter("domain", "iat");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin ");
		mIat.setParameter("speech_timeout", "5000");// 允许用户单次录音的最大时长
		mIat.setParameter("asr_ptt", "0");// 识别结果不带标点
		mIat.setParameter("asr_audio_path",Environment.getExternalStorageDirectory()+"/weitu/iflytek/wavaudio.pcm");// 设置录音保存的路径
		mIat.setParameter("vad_bos", "4000");// 前端点静音超时时间
		mIat.setParameter("vad_eos", "200");// 后端点静音超时时间
		mIat.setParameter("asr_dwa", "0");//设置听写结果是否动态更新
		mIat.startListening(mRecoListener);//开启识别
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	private void initView2() {
		adapter = new PoiSearchAdapter(pois,al_sound, this);
		layout_2 = findViewById(R.id.layout_2);
		layout_plv = findViewById(R.id.layout_plv);
		layout_result = findViewById(R.id.layout_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mPlv = (PullToRefreshListView) findViewById(R.id.plv);
		// Only pulling from the end is enabled, so the pull-down handler stays empty.
		mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		CommonUtils.setMyRefreshLabel(mPlv);
		mPlv.setAdapter(adapter);
		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mRefreshedView = refreshView;
				// Pages count from 0, so the last index is totalPage - 1. For example, totalPage 3
				// with currentPage 2 means there are no more pages, and GetDataTask only ends the
				// indicator because no search runs.
				if (currentPage >= totalPage - 1) {
					new GetDataTask(refreshView).execute();
					Toast.makeText(SpeechActivity.this, "已经没有更多了...",
							Toast.LENGTH_SHORT).show();
				} else {
					// The page number moves forward before the search; onPoiSearched steps it back
					// when the search fails, so the same page is asked for again.
					currentPage++;
					PoiSearch.Query query = new PoiSearch.Query(queryStr,"", UserInfo.cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
					query.setPageNum(currentPage);// 设置查询页码
					query.setPageSize(pageSize);// 每页显示多少条
					PoiSearch poiSearch = new PoiSearch(SpeechActivity.this, query);
					poiSearch.setOnPoiSearchListener(SpeechActivity.this);
					poiSearch.searchPOIAsyn();// 异步搜索
				}
			}
		});
		mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions here start at 1, so each index is position minus one. With no
				// sounds, position 1 maps to pois[0].
				if (al_sound.size() <= 0) {
					if(isFromHome){
						// When started from home, the place goes into static app state instead of
						// the result intent, and the flag marks it as new.
						WeiTuApp.poisInfo = new PoisInfo(pois.get(position-1).getTitle(),
								pois.get(position-1).getLatLonPoint().getLatitude(),
								pois.get(position-1).getLatLonPoint().getLongitude(),
								pois.get(position-1).getCityName());
						WeiTuApp.isFromHome = true;
					}else{
						Intent data = new Intent();
						data.putExtra("cityName", pois.get(position-1).getCityName());
						data.putExtra("lat", pois.get(position-1).getLatLonPoint().getLatitude());
						data.putExtra("lng", pois.get(position-1).getLatLonPoint().getLongitude());
						data.putExtra("poiName", pois.get(position-1).getTitle());
						setResult(UserInfo.resultCode_toFmSearch, data);
					}
					SpeechActivity.this.finish();
				} else{
					// Sound rows come first. With 3 sounds, positions 1 to 3 open details, and
					// position 5 maps to pois[5 - 3 - 1] = pois[1].
					if (position <= al_sound.size()) {
						Intent intent = new Intent(SpeechActivity.this, DetailsActivity.class);
						intent.putExtra("contentId", String.valueOf(al_sound.get(position - 1).getContentId()));
						startActivity(intent);
					}else{
						if(isFromHome){
							WeiTuApp.poisInfo = new PoisInfo(pois.get(position-al_sound.size()-1).getTitle(),
									pois.get(position-al_sound.size()-1).getLatLonPoint().getLatitude(),
									pois.get(position-al_sound.size()-1).getLatLonPoint().getLongitude(),
									pois.get(position-al_sound.size()-1).getCityName());
							WeiTuApp.isFromHome = true;
						}else{
							Intent data = new Intent();
							data.putExtra("cityName", pois.get(position-al_sound.size()-1).getCityName());
							data.putExtra("lat", pois.get(position-al_sound.size()-1).getLatLonPoint().getLatitude());
							data.putExtra("lng", pois.get(position-al_sound.size()-1).getLatLonPoint().getLongitude());
							data.putExtra("poiName", pois.get(position-al_sound.size()-1).getTitle());
							setResult(UserInfo.resultCode_toFmSearch, data);
						}
						SpeechActivity.this.finish();
					}
				}
			}
		});
	}

	private void initView1() {
		layout_1 = findViewById(R.id.layout_1);
		img_speech_btn = (ImageView) findViewById(R.id.img_speech_btn);
		View btn_cancle = findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
	}

	int speechEndCount = 0;
	private AnimationDrawable animationDrawable;
	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {
		
		public void onVolumeChanged(int volume){
		}

		/**
		 * 开始录音
		 * */
		public void onBeginOfSpeech() {
			// The playing drawable is an AnimationDrawable; it is kept so onEndOfSpeech or onError
			// can stop it and restore the idle image.
			img_speech_btn.setImageResource(R.drawable.speech_playing);
			animationDrawable = (AnimationDrawable) img_speech_btn.getDrawable();
			animationDrawable.start();
		}

		/**
		 * 结束录音
		 * */
		public void onEndOfSpeech() {
			speechEndCount++;
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
				animationDrawable = null;
				img_speech_btn.setImageResource(R.drawable.img_speech_base);
			}
			// Recording is over, so the recording panel gives way to the result panel with a
			// waiting message.
			layout_1.setVisibility(View.GONE);
			layout_2.setVisibility(View.VISIBLE);
			layout_result.setVisibility(View.VISIBLE);
			tv_result.setText("识别中...");
		}

		/**
		 * 听写结果回调接口，完整的识别内容是多次结果的累加；
		 * isLast 等于true 时会话结束。
		 * */
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = SpeechJsonParser.parseIatResult(results.getResultString());
			// Each non-empty chunk replaces queryStr rather than being appended, and an empty
			// chunk keeps the previous text.
			if(!"".equals(text)){
				queryStr = text;
			}
			Log.e("结果是+++++++++++++++++++++++++++++++++",text);
			Log.e("onResult", "-----");
			// The server search runs once per session, only on the last result.
			if(isLast == true){
				Log.e("onResult------isLast", "-----"+isLast);
				layout_1.setVisibility(View.GONE);
				layout_2.setVisibility(View.VISIBLE);
				layout_result.setVisibility(View.VISIBLE);
				// The check only chooses the message shown; the request below is sent either way.
				if (!CommonUtils.isNetworkAvailable(SpeechActivity.this)) {
					tv_result.setText(getResources().getString(R.string.network_is_not_available));
				} else {
					tv_result.setText("努力加载中...");
				}
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("tag", queryStr);
				http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("searchByName.app"),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								SearchSoundInfo soundInfo = JSON.parseObject(responseInfo.result, SearchSoundInfo.class);
								// A response whose tag differs from the current queryStr is
								// dropped: neither list changes and no place search starts.
								if(soundInfo.getTag().equals(queryStr)){
									List<SoundInfo> list = JSON.parseArray(soundInfo.getData(),SoundInfo.class);
									// Sounds are appended, then the place search starts at
									// currentPage, which is still 0 unless earlier pulls moved it.
									al_sound.addAll(list);
									PoiSearch.Query query = new PoiSearch.Query(queryStr,"", WeiTuApp.cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
									query.setPageNum(currentPage);
									query.setPageSize(pageSize);
									PoiSearch poiSearch = new PoiSearch(SpeechActivity.this, query);
									poiSearch.setOnPoiSearchListener(SpeechActivity.this);
									poiSearch.searchPOIAsyn();// 异步搜索
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								tv_result.setText(getResources().getString(R.string.loadfailure));
							}
						});
			}
		}

		/**
		 * 会话发生错误回调接口
		 * */
		public void onError(SpeechError error) {
			// Same reset as in onEndOfSpeech, but the result panel shows the recognizer's error
			// description.
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
				animationDrawable = null;
				img_speech_btn.setImageResource(R.drawable.img_speech_base);
			}
			layout_1.setVisibility(View.GONE);
			layout_2.setVisibility(View.VISIBLE);
			layout_result.setVisibility(View.VISIBLE);
			tv_result.setText(error.getErrorDescription());

		}

		/**
		 * 扩展用接口
		 * */
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		public void onInit(int code) {
			Log.e("onInit----", "SpeechRecognizer init() code = " + code);
			// A non-zero code means initialization failed; it is only logged.
			if(code != 0){
				Log.e("初始化失败，错误码：", ""+code);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The screen listens from its start on: leaving it ends the session and lets the recognizer go.
		mIat.cancel();
		mIat.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_cancle:
			finish();
			break;
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The indicator is ended before the result code is checked, so a failed page also stops
		// refreshing.
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		// Only code 0 is handled as success.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				totalPage = result.getPageCount();// 得到总页数
				// Page 0 replaces the places, while later pages append. The result panel is hidden
				// only when sounds or places exist, otherwise it reads no results.
				if (currentPage <= 0) {
					pois.clear();
					pois.addAll(result.getPois());
					// Setting the adapter again redraws the list from the top with both lists.
					mPlv.setAdapter(adapter);
					Log.e("pois+al_sound",al_sound+"---------------"+pois);
					if(pois.size()+al_sound.size()>0){
						layout_result.setVisibility(View.GONE);
						layout_plv.setVisibility(View.VISIBLE);
					}else{
						tv_result.setText("无结果...");
					}
				} else {
					pois.addAll(result.getPois());
					adapter.notifyDataSetChanged();
				}
			}
		} else if (currentPage > 0) {
			// A failed page is asked for again on the next pull.
			currentPage--;
		}
	}

	// 短暂延时后结束上拉刷新状态
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Separate from the activity field of the same name; it holds the view this task must
		 * finish.
		 */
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
			// onPostExecute runs on the UI thread, so the indicator is ended there after the 100
			// ms sleep.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
