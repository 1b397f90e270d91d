/*
 * Presents four paged feeds (new, hot, nearby, seller) as pull-to-refresh lists inside a
 * ViewPager, with a radio-button tab strip and a sliding cursor kept in step with the pages. A
 * worker thread polls WeiTuApp's location flag and signals a Handler, which fires each tab's first
 * GET request. Later pulls go through initDataComplete or initDataNearbyComplete, which track
 * per-tab page numbers and totals and append to or replace the lists the adapters render. Row
 * adapters share one fragment-held MediaPlayer for voice clips, send like and unlike requests, and
 * open detail or user screens; the nearby list adds a distance-picker row.
 */
package com.alvivio.weitu.homefragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.UserHomeActivity;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.customview.RoundImageView;
import com.alvivio.weitu.fastjontools.HomePageCommonInfo;
import com.alvivio.weitu.fastjontools.HomePageInfo;
import com.alvivio.weitu.fastjontools.RegisterInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Hosts the tab strip and the pager and listens to both: a radio check moves the pager, and a page
 * swipe checks the matching radio button, so both converge on one tab. Pages are indexed 0 to 3,
 * cursor types 1 to 4.
 */
public class HomeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{
	private DisplayImageOptions options;
	/** 滚动条图片 */
	private ImageView mImg_cursor;
	/** 四个模块的单选键 */
	private RadioButton mRb_new, mRb_hot, mRb_nearby, mRb_shop;
	/** 四个类型列表 */
	private PullToRefreshListView mPlv_new, mPlv_hot, mPlv_nearby, mPlv_shop;
	/** 记录滚动条左平移的之前已经移动过的距离 */
	private float fromSet = 0, toSet = 0;
	/** 滚动条图片的高度 */
	private int height_bitmapCursor;
	/** 屏幕宽度 */
	private int screenWidth;
	/** 模块的单选键 */
	private RadioGroup mRg_type;
	/** 4个类型列表的viewpager */
	private ViewPager mViewpager_type;
	/** ListView里图片的异步更新图片 */
	private BitmapUtils bitmapUtils_img, bitmapUtils_usericon;

	/** 当前类型 */
	private int currentType = 1;
	/** 各模块的当前页 */
	private int pageNum_new = 1, pageNum_hot = 1, pageNum_nearby = 1, pageNum_shop = 1;
	/** 各模块的总页数 */
	private int totalPage_New = 0, totalPage_Hot = 0, totalPage_Nearby = 0, totalPage_Shop = 0;

	/** 新鲜数据集合 */
	private List<HomePageInfo> list_new = new ArrayList<HomePageInfo>();
	/** 热点数据集合 */
	private List<HomePageInfo> list_hot = new ArrayList<HomePageInfo>();
	/** 附近数据集合 */
	private List<HomePageInfo> list_nearby = new ArrayList<HomePageInfo>();
	/** 商家数据集合 */
	private List<HomePageInfo> list_shop = new ArrayList<HomePageInfo>();
	/** 各模块的adapter */
	private VelrinexAdapter adapter_new, adapter_hot, adapter_nearby, adapter_shop;
	/**
	 * Wraps list_nearby with one extra leading row for the distance picker, so its positions run
	 * one ahead of list indexes; item clicks and sound rows offset for that.
	 */
	private VelrinexNearbyAdapter adapter_nearby_1;
	/** 附近列表的布局类型 */
	private static final int TYPE_DIS = 0, TYPE_OTHER = 1;
	/** listview的布局类型数量 */
	private static final int TYPE_COUNT = 2;

	/** 用户的默认头像的bitmap */
	private Bitmap usericon_default;
	/**
	 * Single HttpUtils instance for every feed request, like request and voice-clip download in
	 * this fragment; it is created in initHttpBitmapUtils before any view or request exists.
	 */
	private HttpUtils http;
	/** 进度对话框 */
	private ProgressDialog pd;

	/** 距离的显示格式 */
	private DecimalFormat df = new DecimalFormat("0.0");

	/** sd下weitu/sound的地址 */
	private String sound = Environment.getExternalStoragePublicDirectory("weitu/sound/").getAbsolutePath();
	/**
	 * Set together with options in initImageLoader; row images in the adapters are loaded through
	 * bitmapUtils_img and bitmapUtils_usericon.
	 */
	private ImageLoader imageLoader;
	/** 播放器 */
	private MediaPlayer mPlayer;
	/** 播放的动画 */
	private AnimationDrawable animationDrawable;
	/**
	 * Application object cast to WeiTuApp in onCreateView; the location, user id and success flag
	 * used for requests are read from WeiTuApp's static fields rather than through this reference.
	 */
	private WeiTuApp app;
	/** 距离的选择索引 **/
	private HashMap<String, Integer> hm_dis = new HashMap<String, Integer>();
	/** 选择的距离 **/
	private int dis = 500;
	/** 等待定位的秒数 **/
	private int countTime = 0;

	/**
	 * Receives the location-poll result from the worker thread started in onCreateView. Message
	 * 222 starts the first load of all four tabs; 333 only shows a toast, leaving the lists empty
	 * until the user pulls to refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 222:
				// 当定位成功时，开始初始化数据
				initDataNew(1);
				// initDataNew and initDataShop are passed page 1 explicitly, while the hot and
				// nearby loads read pageNum_hot and pageNum_nearby, which start at 1.
				initDataHot();
				initDataNearby();
				initDataShop(1);
				break;
			case 333:
				// 定位失败
				Toast.makeText(getActivity(), "定位失败,请检查网络并刷新数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Builds the view and starts loading. Order matters: initHttpBitmapUtils must run before
	 * initView, because initViewPager hands bitmapUtils_img to the scroll listeners, and
	 * screenWidth must be set before initView sizes the cursor and the adapters size rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Index 1 in hm_dis is the 500 m option, matching the initial value of dis, so the picker
		// row first draws with its first box checked.
		hm_dis.put("dis", 1);
		Log.e("主页界面", "onCreateView方法");
		initHttpBitmapUtils();
		// 设定屏幕的宽
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels; a quarter of it is one tab's width, used for the cursor size and
		// its slide distance, and the full width sizes each row's image area.
		screenWidth = wm.getDefaultDisplay().getWidth();
		app = (WeiTuApp) getActivity().getApplication();

		// Decoded default avatar bitmap; the avatar placeholder and failure image shown in rows
		// come from the same drawable through bitmapUtils_usericon.
		usericon_default = BitmapFactory.decodeResource(getResources(), R.drawable.usericon);
		initImageLoader();

		// Inflated without a parent; the returned view is attached by the fragment framework.
		View view_homefm = inflater.inflate(R.layout.layout_homefragment, null);

		initView(view_homefm);
		// Polls once per second off the main thread. On ticks 1 to 4 it checks the location flag
		// and sends 222 as soon as it is set; on tick 5 it sends 333 without checking again.
		// Example: a location ready after 2.3 s is seen on tick 3, about 3 s in.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
						countTime++;
						if (countTime >= 5) {
							// 超过5s仍获取不到数据提示用户刷新数据
							handler.sendEmptyMessage(333);
							break;
						} else {
							// Only read here; once true, a single 222 is sent and the loop ends,
							// so the first loads run at most once per poll thread.
							if (WeiTuApp.isLocationSucceed) {
								// 定位成功
								handler.sendEmptyMessage(222);
								break;
							}
						}
					} catch (InterruptedException e) {
						// An interrupt only prints the stack trace; the loop continues, and since
						// sleep threw before the increment, that pass does not advance countTime.
						e.printStackTrace();
					}
				}
			}
		}).start();

		return view_homefm;
	}

	/** 初始化HttpUtils和BitmapUtils */
	private void initHttpBitmapUtils() {
		http = new HttpUtils(5 * 1000); // 设置连接超时时间为5秒
		// Cache expiry 0 keeps xUtils from answering a repeated GET, such as a refresh of page 1,
		// with a stored response.
		http.configDefaultHttpCacheExpiry(0);

		// Two BitmapUtils share one cache directory but differ in placeholders: feed images show
		// img_default while loading or on failure, avatars show usericon. Both cache in memory and
		// on disk, so rows scrolled back into view redraw without refetching.
		bitmapUtils_img = new BitmapUtils(getActivity(), CommonUtils.imageBaseCache);
		bitmapUtils_img.configDefaultLoadingImage(R.drawable.img_default);
		bitmapUtils_img.configDefaultLoadFailedImage(R.drawable.img_default);
		bitmapUtils_img.configMemoryCacheEnabled(true);
		bitmapUtils_img.configDiskCacheEnabled(true);

		bitmapUtils_usericon = new BitmapUtils(getActivity(), CommonUtils.imageBaseCache);
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(true);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
	}
	
	@Override
	public void onStop() {
		// Stops playback and the row animation when the fragment is no longer visible; the player
		// is released only if it is playing at that moment.
		super.onStop();
		// 关闭播放器
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
	}

	
	/** 新鲜更新的http请求 */
	private void initDataNew(int pageNum_new) {
		// First-load request for the new tab. Unlike initDataComplete, it appends without
		// clearing, reports a non-zero return code with the server's detail text and ignores
		// transport failures. The parameter shadows the pageNum_new field, so the field is left
		// unchanged here.
		RequestParams params_new = new RequestParams();
		params_new.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params_new.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
		params_new.addQueryStringParameter("pageNo", String.valueOf(pageNum_new));
		params_new.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		// 请求
		http.send(HttpMethod.GET, NetMethod.getUrl("indexNew.app"), params_new, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String t = responseInfo.result;
				// A null body is ignored; the list keeps its contents.
				if (t != null) {
					HomePageCommonInfo commontInfo = JSON.parseObject(t, HomePageCommonInfo.class);
					// Return code 0 means success; only then is data parsed as an array of
					// HomePageInfo and the total page count stored for the pull-up check.
					if (commontInfo.getReturn() == 0) {
						List<HomePageInfo> parseArray = JSON.parseArray(commontInfo.getData(), HomePageInfo.class);
						// Appends without clearing; a later pull-down, which requests page 1, is
						// what replaces these rows.
						list_new.addAll(parseArray);
						totalPage_New = commontInfo.getTotalPage();
						adapter_new.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** 通用方法 */
	private void initDataComplete(final VelrinexAdapter adapter, final PullToRefreshBase<?> mRefreshedView,
			final int pageNum, final String strUrl, final List<HomePageInfo> list_type) {
		// Shared refresh and paging loader for the new, hot and seller tabs. strUrl picks which
		// page counter and total get updated, so it must be one of the three literal endpoint
		// names; any other value still fills the list but leaves the counters alone. The counter
		// advances only on success, so a failed pull-up retries the same page next time.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
		params.addQueryStringParameter("pageNo", String.valueOf(pageNum));
		params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		params.toString();
		// 打印请求参数
		List<NameValuePair> queryStringParams = params.getQueryStringParams();
		// Logs each query pair at error level before sending.
		for (int i = 0; i < queryStringParams.size(); i++) {
			Log.e("参数--------" + i, "" + queryStringParams.get(i).toString());
		}
		http.send(HttpMethod.GET, NetMethod.getUrl(strUrl), params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The pull indicator is closed before parsing, so it also stops for a null body or
				// a non-zero return code, both of which this path otherwise passes over without a
				// message.
				mRefreshedView.onRefreshComplete();
				String t = responseInfo.result;
				if (t != null) {
					HomePageCommonInfo commontInfo = JSON.parseObject(t, HomePageCommonInfo.class);
					if (commontInfo.getReturn() == 0) {
						// indexHost.app is the hot feed's endpoint name, the same one initDataHot
						// requests.
						if (strUrl.equals("indexHost.app")) {
							totalPage_Hot = commontInfo.getTotalPage();
							pageNum_hot = pageNum;
						} else if (strUrl.equals("indexNew.app")) {
							totalPage_New = commontInfo.getTotalPage();
							pageNum_new = pageNum;
						} else if (strUrl.equals("indexSeller.app")) {
							totalPage_Shop = commontInfo.getTotalPage();
							pageNum_shop = pageNum;
						}
						List<HomePageInfo> parseArray = JSON.parseArray(commontInfo.getData(), HomePageInfo.class);
						// Page 1 means a pull-down refresh: the old rows are dropped only after
						// the new page has arrived, so a failed refresh keeps the current list.
						// Later pages append. Example: with a total of 3 and the counter at 2,
						// pull-up requests 3 and on success sets the counter to 3, after which
						// pull-up stops.
						if (pageNum == 1) {
							list_type.clear();
						}
						list_type.addAll(parseArray);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On transport failure the indicator is closed and a toast shown; list, page
				// counter and total stay as they were.
				Log.e("错误编码" + error.getExceptionCode(), "错误信息" + error.getMessage());
				mRefreshedView.onRefreshComplete();
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 热点更新的http请求 */
	private void initDataHot() {
		// First-load request for the hot tab; it appends to list_hot using the current pageNum_hot
		// and records totalPage_Hot, otherwise behaving like initDataNew.
		RequestParams params_hot = new RequestParams();
		params_hot.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params_hot.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
		params_hot.addQueryStringParameter("pageNo", String.valueOf(pageNum_hot));
		params_hot.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		// 请求
		http.send(HttpMethod.GET, NetMethod.getUrl("indexHost.app"), params_hot, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String t = responseInfo.result;
				if (t != null) {
					HomePageCommonInfo commontInfo = JSON.parseObject(t, HomePageCommonInfo.class);
					if (commontInfo.getReturn() == 0) {
						totalPage_Hot = commontInfo.getTotalPage();
						List<HomePageInfo> parseArray = JSON.parseArray(commontInfo.getData(), HomePageInfo.class);
						list_hot.addAll(parseArray);
						adapter_hot.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** 附近更新的http请求 */
	private void initDataNearby() {
		// First load for the nearby tab. totalPage_Nearby is set here, as by
		// initDataNearbyComplete. Results go to adapter_nearby_1, the adapter attached
		// to the nearby list.
		RequestParams params_nearby = new RequestParams();
		params_nearby.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params_nearby.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
		params_nearby.addQueryStringParameter("pageNo", String.valueOf(pageNum_nearby));
		params_nearby.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		// dis is the selected radius in meters, 500 to 3000, set by the distance picker; only the
		// nearby requests send this parameter.
		params_nearby.addQueryStringParameter("dis", String.valueOf(dis));
		// 请求
		http.send(HttpMethod.GET, NetMethod.getUrl("indexNear.app"), params_nearby, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String t = responseInfo.result;
				if (t != null) {
					HomePageCommonInfo commontInfo = JSON.parseObject(t, HomePageCommonInfo.class);
					if (commontInfo.getReturn() == 0) {
						totalPage_Nearby = commontInfo.getTotalPage();
						List<HomePageInfo> parseArray = JSON.parseArray(commontInfo.getData(), HomePageInfo.class);
						list_nearby.addAll(parseArray);
						adapter_nearby_1.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});

	}

	/** 通用方法 */
	private void initDataNearbyComplete(final VelrinexNearbyAdapter adapter, final PullToRefreshBase<?> mRefreshedView,
			final int pageNum, final String strUrl, final List<HomePageInfo> list_type) {
		// Refresh and paging loader for the nearby tab, also called by the distance picker with a
		// null mRefreshedView, which is why both callbacks test for null before closing the
		// indicator.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
		params.addQueryStringParameter("pageNo", String.valueOf(pageNum));
		params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		params.addQueryStringParameter("dis", String.valueOf(dis));
		http.send(HttpMethod.GET, NetMethod.getUrl(strUrl), params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mRefreshedView != null) {
					mRefreshedView.onRefreshComplete();
				}
				String t = responseInfo.result;
				if (t != null) {
					Log.e("t", "" + t);
					HomePageCommonInfo commontInfo = JSON.parseObject(t, HomePageCommonInfo.class);
					// Stored before the return code is checked, so the pull-up limit follows every
					// parsed response, not just successful ones.
					totalPage_Nearby = commontInfo.getTotalPage();
					if (commontInfo.getReturn() == 0) {
						// The page counter takes the requested page only on success; the picker
						// resets it to 1 before calling, so after a failed picker request it still
						// reads 1.
						pageNum_nearby = pageNum;
						List<HomePageInfo> parseArray = JSON.parseArray(commontInfo.getData(), HomePageInfo.class);
						if (pageNum == 1) {
							list_type.clear();
						}
						list_type.addAll(parseArray);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mRefreshedView != null) {
					mRefreshedView.onRefreshComplete();
				}
			}
		});
	}

	/** 商家更新的http请求 */
	private void initDataShop(int num) {
		// First-load request for the seller tab with an explicit page number; appends to
		// list_shop, records totalPage_Shop and logs the new list size.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
		params.addQueryStringParameter("pageNo", String.valueOf(num));
		params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		// 请求
		http.send(HttpMethod.GET, NetMethod.getUrl("indexSeller.app"), params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String t = responseInfo.result;
				if (t != null) {
					HomePageCommonInfo commontInfo = JSON.parseObject(t, HomePageCommonInfo.class);
					if (commontInfo.getReturn() == 0) {
						totalPage_Shop = commontInfo.getTotalPage();
						List<HomePageInfo> parseArray = JSON.parseArray(commontInfo.getData(), HomePageInfo.class);
						list_shop.addAll(parseArray);
						Log.e("list_shop", "" + list_shop.size());
						adapter_shop.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** 初始化ImageLoader */
	private void initImageLoader() {
		// Disk caching is enabled on options; ImageLoader.getInstance returns the library's
		// process-wide singleton.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	/** 初始化常规组件 */
	private void initView(View view_homefm) {
		// Decodes head_move only to read its pixel height, which becomes the cursor's height; the
		// width is one tab, a quarter of screenWidth. Example: a 1080 px wide screen gives a 270
		// px wide cursor.
		height_bitmapCursor = BitmapFactory.decodeResource(getResources(), R.drawable.head_move).getHeight();
		mImg_cursor = (ImageView) view_homefm.findViewById(R.id.cursor); // 游标（滚动条）
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImg_cursor.getLayoutParams();
		layoutParams.height = height_bitmapCursor;
		layoutParams.width = screenWidth / 4;
		mImg_cursor.setLayoutParams(layoutParams);

		mRg_type = (RadioGroup) view_homefm.findViewById(R.id.rg_type); // 模块选项（4个）
		mRb_new = (RadioButton) view_homefm.findViewById(R.id.rb_new);
		mRb_hot = (RadioButton) view_homefm.findViewById(R.id.rb_hot);
		mRb_nearby = (RadioButton) view_homefm.findViewById(R.id.rb_nearby);
		mRb_shop = (RadioButton) view_homefm.findViewById(R.id.rb_shop);

		// 初始化各个单选键的监听器
		mRg_type.setOnCheckedChangeListener(this);

		// The radio buttons must be found before the pager is set up, since page selection calls
		// setChecked on them.
		initViewPager(view_homefm);
	}

	/** 设置Viewpager */
	private void initViewPager(View view_homefm) {
		mViewpager_type = (ViewPager) view_homefm.findViewById(R.id.viewpager_type);
		// 初始化 适配器
		adapter_new = new VelrinexAdapter(list_new);
		adapter_hot = new VelrinexAdapter(list_hot);
		adapter_nearby = new VelrinexAdapter(list_nearby);
		// The VelrinexAdapter built over list_nearby and adapter_nearby_1 share the same list
		// object, so any fetch that mutates list_nearby changes what both would render.
		adapter_nearby_1 = new VelrinexNearbyAdapter(list_nearby);
		adapter_shop = new VelrinexAdapter(list_shop);

		// 设置显示第几个页面
		mViewpager_type.setCurrentItem(0);

		// 初始化viewpager和listview
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// Pages are inflated once, in tab order new, hot, nearby, seller; PagerAdapter_Home keeps
		// this list, so page index i always maps to the same view and its list.
		ArrayList<View> al_view = new ArrayList<View>();
		al_view.add(mInflater.inflate(R.layout.home_new, null));
		al_view.add(mInflater.inflate(R.layout.home_hot, null));
		al_view.add(mInflater.inflate(R.layout.home_nearby, null));
		al_view.add(mInflater.inflate(R.layout.home_shop, null));

		mPlv_new = (PullToRefreshListView) al_view.get(0).findViewById(R.id.plv_new);
		mPlv_hot = (PullToRefreshListView) al_view.get(1).findViewById(R.id.plv_hot);
		mPlv_nearby = (PullToRefreshListView) al_view.get(2).findViewById(R.id.plv_nearby);
		mPlv_shop = (PullToRefreshListView) al_view.get(3).findViewById(R.id.plv_shop);

		// BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page;
		// the OnRefreshListener2 callbacks below tell the two apart.
		mPlv_new.setMode(PullToRefreshBase.Mode.BOTH);
		mPlv_hot.setMode(PullToRefreshBase.Mode.BOTH);
		mPlv_nearby.setMode(PullToRefreshBase.Mode.BOTH);
		mPlv_shop.setMode(PullToRefreshBase.Mode.BOTH);

		setMyRefreshLabel(mPlv_new);
		setMyRefreshLabel(mPlv_hot);
		setMyRefreshLabel(mPlv_nearby);
		setMyRefreshLabel(mPlv_shop);

		mViewpager_type.setAdapter(new PagerAdapter_Home(al_view));
		mViewpager_type.setOnPageChangeListener(this);

		// Loads through bitmapUtils_img keep running while the user drags but pause during a
		// fling; avatar loads go through bitmapUtils_usericon and are not paused by these
		// listeners.
		mPlv_new.setOnScrollListener(new PauseOnScrollListener(bitmapUtils_img, false, true));
		mPlv_hot.setOnScrollListener(new PauseOnScrollListener(bitmapUtils_img, false, true));
		mPlv_nearby.setOnScrollListener(new PauseOnScrollListener(bitmapUtils_img, false, true));
		mPlv_shop.setOnScrollListener(new PauseOnScrollListener(bitmapUtils_img, false, true));

		// 初始化各个List
		mPlv_new.setAdapter(adapter_new);
		mPlv_shop.setAdapter(adapter_shop);
		mPlv_hot.setAdapter(adapter_hot);
		mPlv_nearby.setAdapter(adapter_nearby_1);

		// 监听器
		// 最新
		mPlv_new.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always asks for page 1 of the new feed; initDataComplete replaces the
				// list once that page arrives.
				initDataComplete(adapter_new, refreshView, 1, "indexNew.app", list_new);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// At or past the last known page, GetDataTask closes the indicator after a short
				// delay instead of sending a request. Before any successful load the total is 0,
				// so 1 >= 0 and pull-up sends nothing.
				if (pageNum_new >= totalPage_New) {
					new GetDataTask(refreshView).execute();
					Toast.makeText(getActivity(), "已经没有更多了...", Toast.LENGTH_SHORT).show();
				} else {
					final int num = pageNum_new + 1;
					// num is one past the confirmed page; pageNum_new itself advances only when
					// that response succeeds.
					initDataComplete(adapter_new, refreshView, num, "indexNew.app", list_new);
				}
			}
		});
		mPlv_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				// Positions delivered here run one ahead of list indexes, so the first item
				// arrives as 1 and position - 1 indexes list_new.
				intent.putExtra("contentId", String.valueOf(list_new.get(position - 1).getId()));
				startActivity(intent);
			}
		});

		// 热点
		mPlv_hot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initDataComplete(adapter_hot, refreshView, 1, "indexHost.app", list_hot);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Same page-limit check as the new tab, using the hot counters.
				if (pageNum_hot >= totalPage_Hot) {
					new GetDataTask(refreshView).execute();
					Toast.makeText(getActivity(), "已经没有更多了...", Toast.LENGTH_SHORT).show();
				} else {
					final int num = pageNum_hot + 1;
					initDataComplete(adapter_hot, refreshView, num, "indexHost.app", list_hot);
				}
			}
		});
		mPlv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("contentId", String.valueOf(list_hot.get(position - 1).getId()));
				startActivity(intent);
			}
		});

		// 附近
		mPlv_nearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down on the nearby tab reloads page 1 at the currently chosen radius dis.
				initDataNearbyComplete(adapter_nearby_1, refreshView, 1, "indexNear.app", list_nearby);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// totalPage_Nearby comes from the first load and from initDataNearbyComplete.
				if (pageNum_nearby >= totalPage_Nearby) {
					new GetDataTask(refreshView).execute();
					Toast.makeText(getActivity(), "已经没有更多了...", Toast.LENGTH_SHORT).show();
				} else {
					final int num = pageNum_nearby + 1;
					initDataNearbyComplete(adapter_nearby_1, refreshView, num, "indexNear.app", list_nearby);
				}
			}
		});
		mPlv_nearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				// Two rows precede the first item here: the one the other tabs offset for, plus
				// the distance-picker row at adapter position 0, so position - 2 indexes
				// list_nearby.
				intent.putExtra("contentId", String.valueOf(list_nearby.get(position - 2).getId()));
				startActivity(intent);
			}
		});

		// 商家
		mPlv_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down on the seller tab reloads page 1 through the shared loader.
				initDataComplete(adapter_shop, refreshView, 1, "indexSeller.app", list_shop);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (pageNum_shop >= totalPage_Shop) {
					new GetDataTask(refreshView).execute();
					Toast.makeText(getActivity(), "已经没有更多了...", Toast.LENGTH_SHORT).show();
				} else {
					final int num = pageNum_shop + 1;
					initDataComplete(adapter_shop, refreshView, num, "indexSeller.app", list_shop);
				}
			}
		});
		mPlv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("contentId", String.valueOf(list_shop.get(position - 1).getId()));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case slides the cursor to type 1 to 4 and shows page 0 to 3. When the pager
		// triggered the check via onPageSelected, setCurrentItem targets the page already shown.
		switch (checkedId) {
		case R.id.rb_new:
			setAnimation(1); // 滚动条动画
			mViewpager_type.setCurrentItem(0); // 移动当前显示的view
			break;
		case R.id.rb_hot:
			setAnimation(2); // 滚动条动画
			mViewpager_type.setCurrentItem(1); // 移动当前显示的view
			break;
		case R.id.rb_nearby:
			setAnimation(3); // 滚动条动画
			mViewpager_type.setCurrentItem(2); // 移动当前显示的view
			break;
		case R.id.rb_shop:
			setAnimation(4); // 滚动条动画
			mViewpager_type.setCurrentItem(3); // 移动当前显示的view
			break;
		default:
			break;
		}
	}

	/**
	 * 滚动条动画
	 * 
	 * @param toType
	 *            表示目的地,即你想把游标划到第几个模块（从1开始）
	 */
	private void setAnimation(int toType) {
		// Slide distance is the number of tabs moved times one tab width, starting where the last
		// slide ended. Example: screenWidth 1080, cursor on type 1 at 0, selecting type 3 gives
		// toSet = 0 + 2 * 270 = 540; moving back to type 2 then gives 540 + (-1) * 270 = 270.
		toSet = fromSet + (toType - currentType) * (screenWidth / 4);
		Animation translateAnimation = new TranslateAnimation(fromSet, toSet, 0, 0);
		translateAnimation.setDuration(300); // 设置动画时长
		mImg_cursor.startAnimation(translateAnimation); // 开始切换动画显示
		// Keeps the cursor drawn at toSet after the 300 ms slide; without it the cursor would snap
		// back to its layout position and fromSet would no longer match what is on screen.
		translateAnimation.setFillAfter(true);
		// The fragment's currentType and fromSet are written only here, so each call computes a
		// slide relative to the previous one.
		currentType = toType;
		fromSet = toSet;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("HomeFragment", "fragment销毁了");
	}

	/**
	 * Closes a pull-to-refresh indicator without any network call, used when a tab has no more
	 * pages. The 100 ms background sleep defers onRefreshComplete to onPostExecute on the main
	 * thread, after the refresh callback has returned.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interrupt just ends the wait early; onPostExecute still runs.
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

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/*
	 * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 offsetPixels:当前页面偏移的像素位置
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 页面选择响应函数
		switch (position) {
		case 0:
			// Swipes reach the tabs through here: checking the matching button fires
			// onCheckedChanged, which runs the cursor slide and calls setCurrentItem for the page
			// already shown. setChecked on the button already checked fires no change, so nothing
			// repeats.
			mRb_new.setChecked(true);
			break;
		case 1:
			mRb_hot.setChecked(true);
			break;
		case 2:
			mRb_nearby.setChecked(true);
			break;
		case 3:
			mRb_shop.setChecked(true);
			break;
		}
	}

	/** 设置下拉刷新和上拉加载的提示文字 */
	private void setMyRefreshLabel(PullToRefreshListView plv) {
		// (true, false) addresses only the top loading layout used by pull-down; the three labels
		// cover pulling, refreshing and ready-to-release.
		ILoadingLayout startLabels_shop = plv.getLoadingLayoutProxy(true, false);
		startLabels_shop.setPullLabel("下拉刷新...");
		startLabels_shop.setRefreshingLabel("正在加载...");
		startLabels_shop.setReleaseLabel("松开刷新...");

		// (false, true) addresses only the bottom loading layout used by pull-up paging.
		ILoadingLayout endLabels_shop = plv.getLoadingLayoutProxy(false, true);
		endLabels_shop.setPullLabel("上拉加载更多...");
		endLabels_shop.setRefreshingLabel("正在加载...");
		endLabels_shop.setReleaseLabel("松开加载更多...");
	}

	/**
	 * Cached child views for one feed row, stored in the row view's tag so a recycled row skips
	 * findViewById; both adapters fill it from homepage_item.
	 */
	class ViewHolder {
		// 语音条和图片区域的布局
		View layout_sound_legth, layout_item;

		View layout_sound, layout_good, layout_msg;
		// 背景图片和用户头像
		RoundImageView img_bg;
		CircleImageView usericon;
		// 标签、声音播放标记、声音时长、用户名和日期、距离、赞的数量
		TextView tv_tag, img_sound, tv_soundTime, tv_usernameAnddate, tv_distance, tv_good;
		// 点赞的图标
		ImageView img_good;
		// 评论的TextView
		TextView tv_msg;
	}

	/** 附近的第一个header */
	class ViewHolderNearby {
		/**
		 * Five parallel groups numbered like the hm_dis index 1 to 5: a check box, a label and a
		 * tappable container for each radius.
		 */
		CheckBox cb_dis_1, cb_dis_2, cb_dis_3, cb_dis_4, cb_dis_5;
		TextView tv_dis_1, tv_dis_2, tv_dis_3, tv_dis_4, tv_dis_5;
		View layout_dis_1, layout_dis_2, layout_dis_3, layout_dis_4, layout_dis_5;
	}

	/**
	 * Row adapter for the new, hot and seller tabs, rendering the list object it was built with,
	 * so fetches that mutate the fragment's list appear after notifyDataSetChanged. Its
	 * playingPosition marks which of its rows is playing a clip, or -1.
	 */
	class VelrinexAdapter extends BaseAdapter {

		private List<HomePageInfo> list_type;

		private VelrinexAdapter(List<HomePageInfo> list_type) {
			this.list_type = list_type;
		}

		@Override
		public int getCount() {
			return list_type.size();
		}

		/**
		 * Clicks and handlers read list_type directly, so the null item and zero id returned here
		 * are never used by this class.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/** 声音播放的标记 */
		private int playingPosition = -1;

		/**
		 * Binds one row: sizes the voice bar from the clip length, starts avatar and image loads
		 * guarded by URL tags, fills the texts, and reattaches the sound, avatar, like and comment
		 * handlers. Handlers capture this call's position and holder, and each bind replaces those
		 * of a recycled view.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.homepage_item, null);
				holder = new ViewHolder();

				holder.layout_sound_legth = convertView.findViewById(R.id.layout_sound_legth);
				holder.layout_good = convertView.findViewById(R.id.layout_good);
				holder.layout_msg = convertView.findViewById(R.id.layout_msg);

				holder.layout_item = convertView.findViewById(R.id.layout_item);
				holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);

				holder.img_bg = (RoundImageView) convertView.findViewById(R.id.img_bg);
				holder.usericon = (CircleImageView) convertView.findViewById(R.id.usericon);
				holder.layout_sound = convertView.findViewById(R.id.layout_sound);
				holder.img_sound = (TextView) convertView.findViewById(R.id.img_sound_home);

				holder.tv_soundTime = (TextView) convertView.findViewById(R.id.tv_soundTime);

				holder.tv_usernameAnddate = (TextView) convertView.findViewById(R.id.tv_usernameAnddate);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
				holder.img_good = (ImageView) convertView.findViewById(R.id.img_good);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);

				// 根据手机屏幕宽度的不同动态改变图片背景的高度
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layout_item.getLayoutParams();
				layoutParams.width = screenWidth;
				// Image area is full width and two thirds as tall: on a 1080 px screen, 1080 by
				// 720. Set only when the row is first inflated, since recycled rows keep their
				// layout params.
				layoutParams.height = screenWidth * 2 / 3; // 高度为屏幕宽度的2/3
				holder.layout_item.setLayoutParams(layoutParams);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 根据时长设定语音播放bar的宽度
			RelativeLayout.LayoutParams layoutParams_sound = (RelativeLayout.LayoutParams) holder.layout_sound_legth.getLayoutParams();
			// getVideoTime must be empty or a number Float.valueOf accepts. Width is 10 px per
			// unit, truncated, at most 400 and at least dp2px of 10. Example: "12.5" gives 125;
			// "50" gives 500, capped to 400; "0.3" gives 3, raised to the minimum.
			if (!list_type.get(position).getVideoTime().equals("")) {
				layoutParams_sound.height = CommonUtils.dp2px(getActivity(), 25 + 10);
				float barWidth = Float.valueOf(list_type.get(position).getVideoTime()) * 10;
				int w = (int) barWidth;
				if (w <= 400) {
					// 设置最小宽度
					if (w < CommonUtils.dp2px(getActivity(), 10)) {
						w = CommonUtils.dp2px(getActivity(), 10);
					}
					layoutParams_sound.width = w;
				} else {
					layoutParams_sound.width = 400;
				}
			} else {
				layoutParams_sound.width = CommonUtils.dp2px(getActivity(), 10);
				layoutParams_sound.height = CommonUtils.dp2px(getActivity(), 25 + 10);
			}
			holder.layout_sound_legth.setLayoutParams(layoutParams_sound);

			// 绑定原始的网址
			holder.usericon.setTag(NetMethod.baseNetAddress + list_type.get(position).getHeadImage());
			holder.img_bg.setTag(NetMethod.baseNetAddress + list_type.get(position).getImage());

			// Each image view is tagged with its URL before display, so when a recycled view
			// receives a late callback for an older URL, the equality check drops that bitmap
			// instead of showing it in the wrong row.
			bitmapUtils_usericon.display(holder.usericon,
					NetMethod.baseNetAddress + list_type.get(position).getHeadImage(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							if (uri.equals(container.getTag())) {
								container.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
							// A failed avatar load falls back to the usericon drawable; the feed
							// image's failure callback below does nothing.
							container.setImageResource(R.drawable.usericon);
						}
					});

			bitmapUtils_img.display(holder.img_bg, NetMethod.baseNetAddress + list_type.get(position).getImage(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							if (uri.equals(container.getTag())) {
								container.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
						}
					});

			holder.tv_soundTime.setText(list_type.get(position).getVideoTime());

			holder.tv_usernameAnddate.setText(list_type.get(position).getRealname() + "," + list_type.get(position).getDate());

			// Distances of 1000 or more are shown in kilometers with one decimal through df,
			// smaller ones in meters as given. Example: 1234 shows 1.2千米, 850 shows 850米.
			if (list_type.get(position).getDistance() >= 1000) {
				holder.tv_distance.setText(df.format(list_type.get(position).getDistance() / 1000f) + "千米");
			} else {
				holder.tv_distance.setText(list_type.get(position).getDistance() + "米");
			}

			// Flag 1 marks an item the current user has liked; any other value shows the not-liked
			// icon.
			if (1 == list_type.get(position).getFlag()) {
				holder.img_good.setImageResource(R.drawable.home_good_yes);
			} else {
				holder.img_good.setImageResource(R.drawable.home_good_no);
			}
			holder.tv_good.setText(list_type.get(position).getDianzhanCount());

			holder.tv_msg.setText(list_type.get(position).getCommentCount());

			holder.tv_tag.setText(list_type.get(position).getTag());

			// Final copy so the anonymous handlers below can reach this row's views.
			final ViewHolder holder1 = holder;
			// 播放语音
			holder.layout_sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Three cases share the fragment's single mPlayer: tapping this adapter's
					// playing row stops it; tapping another row while something plays releases the
					// old player and starts this clip; with no player, this clip simply starts.
					// Because mPlayer is a fragment field, a clip started from any tab counts as
					// playing here.
					if (mPlayer != null) {
						holder1.img_sound.setBackgroundResource(R.drawable.sound_1_4);
						// playingPosition belongs to this adapter, so a clip started from another
						// tab's adapter never matches and takes the switch branch.
						if (playingPosition == position) {
							playingPosition = -1;
							mPlayer.release();
							mPlayer = null;
							if (animationDrawable != null) {
								if (animationDrawable.isRunning()) {
									animationDrawable.stop();
								}
								animationDrawable = null;
							}
							holder1.img_sound.setBackgroundResource(R.drawable.sound_1_4);
						} else {
							playingPosition = -1;
							// Redraws rows with playingPosition now -1, so the previously playing
							// row returns to its idle icon before the new clip starts.
							VelrinexAdapter.this.notifyDataSetChanged();
							mPlayer.release();
							mPlayer = null;
							// The sound directory is created if absent; clips are kept at the path
							// CommonUtils.getSoundName returns, and an existing file is played
							// without downloading.
							File file = new File(sound);
							if (!file.exists()) {
								file.mkdir();
							}
							if (!new File(CommonUtils.getSoundName(list_type.get(position).getVideo())).exists()) {
								final File file_record = new File(CommonUtils.getSoundName(list_type.get(position).getVideo()));
								http.download(NetMethod.baseNetAddress + list_type.get(position).getVideo(),
										CommonUtils.getSoundName(list_type.get(position).getVideo()), new RequestCallBack<File>() {

											@Override
											public void onStart() {
												super.onStart();
												// pd is one fragment field shared by every download
												// and like request; each onStart replaces it, and
												// success or failure dismisses it and sets it to
												// null.
												pd = new ProgressDialog(getActivity());
												pd.setMessage("努力加载中...");
												pd.show();
											}

											@Override
											public void onSuccess(ResponseInfo<File> responseInfo) {
												if (pd != null) {
													if (pd.isShowing()) {
														pd.dismiss();
														pd = null;
													}
												}
												// Playback starts only after the download completes:
												// prepare() runs synchronously on the local file,
												// then start, then the row is marked playing and its
												// background switched to the soundplaying animation.
												mPlayer = new MediaPlayer();
												try {
													mPlayer.setDataSource(CommonUtils.getSoundName(list_type.get(position)
															.getVideo()));
													mPlayer.prepare();
													mPlayer.start();
													playingPosition = position;

													holder1.img_sound.setBackgroundResource(R.drawable.soundplaying);
													// getBackground returns the drawable just set from
													// soundplaying, cast to AnimationDrawable; starting
													// it animates the icon until completion, a stop tap
													// or onStop.
													animationDrawable = (AnimationDrawable) holder1.img_sound.getBackground();
													animationDrawable.start();

													mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(MediaPlayer mp) {
															// When playback ends, the row returns to idle and
															// the player is released and cleared, so the next tap
															// takes the no-player path.
															mp.release();
															mPlayer = null;
															playingPosition = -1;
															animationDrawable.stop();
															holder1.img_sound.setBackgroundResource(R.drawable.sound_1_4);
														}
													});
												} catch (IOException e) {
												}
											}

											@Override
											public void onFailure(HttpException error, String msg) {
												if (pd != null) {
													if (pd.isShowing()) {
														pd.dismiss();
														pd = null;
													}
												}
												// A failed download deletes any partial file, so the
												// next tap finds no file and downloads again.
												if (file_record.exists()) {
													file_record.delete();
												}
												Toast.makeText(getActivity(), "语音下载失败", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								// Cached clip: played at once without a dialog, and its duration
								// in milliseconds is logged.
								mPlayer = new MediaPlayer();
								try {
									mPlayer.setDataSource(CommonUtils.getSoundName(list_type.get(position).getVideo()));
									mPlayer.prepare();
									mPlayer.start();
									playingPosition = position;

									holder1.img_sound.setBackgroundResource(R.drawable.soundplaying);
									animationDrawable = (AnimationDrawable) holder1.img_sound.getBackground();
									animationDrawable.start();
									int duration = mPlayer.getDuration();
									Log.e("录音时长", "" + duration);
									mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
											mPlayer = null;
											playingPosition = -1;
											animationDrawable.stop();
											holder1.img_sound.setBackgroundResource(R.drawable.sound_1_4);
										}
									});
								} catch (IOException e) {
								}
							}
						}
					} else {
						// No player exists: same download-or-play steps as the switch branch,
						// without releasing anything first.
						File file = new File(sound);
						if (!file.exists()) {
							file.mkdir();
						}
						if (!new File(CommonUtils.getSoundName(list_type.get(position).getVideo())).exists()) {
							final File file_record = new File(CommonUtils.getSoundName(list_type.get(position).getVideo()));
							http.download(NetMethod.baseNetAddress + list_type.get(position).getVideo(),
									CommonUtils.getSoundName(list_type.get(position).getVideo()), new RequestCallBack<File>() {

										@Override
										public void onStart() {
											super.onStart();
											pd = new ProgressDialog(getActivity());
											pd.setMessage("努力加载中...");
											pd.show();
										}

										@Override
										public void onSuccess(ResponseInfo<File> responseInfo) {
											if (pd != null) {
												if (pd.isShowing()) {
													pd.dismiss();
													pd = null;
												}
											}
											mPlayer = new MediaPlayer();
											try {
												mPlayer.setDataSource(CommonUtils.getSoundName(list_type.get(position).getVideo()));
												mPlayer.prepare();
												mPlayer.start();
												playingPosition = position;

												holder1.img_sound.setBackgroundResource(R.drawable.soundplaying);
												animationDrawable = (AnimationDrawable) holder1.img_sound.getBackground();
												animationDrawable.start();

												mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
														mp.release();
														mPlayer = null;
														playingPosition = -1;
														animationDrawable.stop();
														holder1.img_sound.setBackgroundResource(R.drawable.sound_1_4);
													}
												});
											} catch (IOException e) {
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											if (pd != null) {
												if (pd.isShowing()) {
													pd.dismiss();
													pd = null;
												}
											}
											if (file_record.exists()) {
												file_record.delete();
											}
											Toast.makeText(getActivity(), "语音下载失败", Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							mPlayer = new MediaPlayer();
							try {
								mPlayer.setDataSource(CommonUtils.getSoundName(list_type.get(position).getVideo()));
								mPlayer.prepare();
								mPlayer.start();
								playingPosition = position;

								holder1.img_sound.setBackgroundResource(R.drawable.soundplaying);
								animationDrawable = (AnimationDrawable) holder1.img_sound.getBackground();
								animationDrawable.start();
								int duration = mPlayer.getDuration();
								Log.e("录音时长----", "" + duration);
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										mPlayer = null;
										playingPosition = -1;
										animationDrawable.stop();
										holder1.img_sound.setBackgroundResource(R.drawable.sound_1_4);
									}
								});
							} catch (IOException e) {
							}
						}
					}
				}
			});

			// 用户头像
			holder.usericon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own avatar does nothing; another user's avatar opens
					// UserHomeActivity with that user's id.
					if (WeiTuApp.userId != list_type.get(position).getUserid()) {
						Intent intent = new Intent(getActivity(), UserHomeActivity.class);
						intent.putExtra("contentUserId", list_type.get(position).getUserid());
						startActivity(intent);
					}
				}
			});

			// 点赞的点击事件
			holder.layout_good.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like and unlike send the same parameters; the current flag picks the
					// endpoint, and the local flag and count change only when the server answers
					// with return code 0.
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("contentId", String.valueOf(list_type.get(position).getId()));
					params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));

					// 点赞
					if (1 == list_type.get(position).getFlag()) {// 已赞过，取消点赞
						// Unlike path. On success the flag goes to 0 and the count string is
						// parsed, decremented and stored back, e.g. "7" becomes "6"; the server's
						// detail text is toasted whatever the code.
						http.send(HttpMethod.GET, NetMethod.getUrl("deleteDiaoZhan.app"), params,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
										super.onStart();
										pd = new ProgressDialog(getActivity());
										pd.setMessage("努力加载中...");
										pd.show();
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										if (pd != null) {
											if (pd.isShowing()) {
												pd.dismiss();
												pd = null;
											}
										}
										String t = responseInfo.result;
										if (t != null) {
											RegisterInfo info = JSON.parseObject(t, RegisterInfo.class);
											Toast.makeText(getActivity(), info.getDetail(), Toast.LENGTH_SHORT).show();
											if (info.getReturn() == 0) {
												// 图片点赞标记发生改变
												list_type.get(position).setFlag(0);
												holder1.img_good.setImageResource(R.drawable.home_good_no);
												// 点赞数量改变
												int a = Integer.parseInt(list_type.get(position).getDianzhanCount());
												a--;
												list_type.get(position).setDianzhanCount(String.valueOf(a));
												holder1.tv_good.setText(String.valueOf(a));
											}
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										if (pd != null) {
											if (pd.isShowing()) {
												pd.dismiss();
												pd = null;
											}
										}
										Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
									}
								});

					} else {// 第一次点赞
						// Like path, mirroring the unlike path: the flag becomes 1 and the count
						// goes up by one, e.g. "6" to "7".
						http.send(HttpMethod.GET, NetMethod.getUrl("diaoZhan.app"), params,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
										super.onStart();
										pd = new ProgressDialog(getActivity());
										pd.setMessage("努力加载中...");
										pd.show();
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										if (pd != null) {
											if (pd.isShowing()) {
												pd.dismiss();
												pd = null;
											}
										}
										String t = responseInfo.result;
										if (t != null) {
											RegisterInfo info = JSON.parseObject(t, RegisterInfo.class);
											Toast.makeText(getActivity(), info.getDetail(), Toast.LENGTH_SHORT).show();
											if (info.getReturn() == 0) {
												// 图片点赞标记发生改变
												list_type.get(position).setFlag(1);
												holder1.img_good.setImageResource(R.drawable.home_good_yes);
												// 点赞数量改变
												int a = Integer.parseInt(list_type.get(position).getDianzhanCount());
												a++;
												list_type.get(position).setDianzhanCount(String.valueOf(a));
												holder1.tv_good.setText(String.valueOf(a));
											}
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										if (pd != null) {
											if (pd.isShowing()) {
												pd.dismiss();
												pd = null;
											}
										}
										Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
			});

			// 跳转至评论界面
			holder.layout_msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailsActivity.class);
					intent.putExtra("contentId", String.valueOf(list_type.get(position).getId()));
					intent.putExtra("forComment", true);
					startActivity(intent);
				}
			});

			// Restores the sound icon for whichever position this view now shows: the playing row
			// gets a freshly started animation taken from its own background, other rows the idle
			// icon, which also clears an animation left in a recycled view.
			if (position != playingPosition) {
				holder.img_sound.setBackgroundResource(R.drawable.sound_1_4);
			} else {
				holder.img_sound.setBackgroundResource(R.drawable.soundplaying);
				if (animationDrawable != null) {
					animationDrawable.stop();
					animationDrawable = null;
				}
				animationDrawable = (AnimationDrawable) holder.img_sound.getBackground();
				animationDrawable.start();
			}
			return convertView;
		}
	}
	
	/** 附近列表的adapter，第一行为距离选择 */
	class VelrinexNearbyAdapter extends BaseAdapter{
		private int playingPosition = -1;
		private List<HomePageInfo> list_type;
		/**
		 * This field shadows the fragment's currentType inside this adapter; getView writes the
		 * row's view type to it, leaving the cursor's tab index untouched.
		 */
		private int currentType;
		private ViewHolderNearby holderNearby=null;
		private ViewHolder holder;
		private VelrinexNearbyAdapter(List<HomePageInfo> list_type){
			this.list_type=list_type;
		}

		@Override
		public int getCount() {
			// One extra row for the distance picker at position 0; item i of list_type appears at
			// position i + 1.
			return list_type.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns the position as id; clicks and handlers read the list directly.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make the ListView recycle picker rows only as picker rows and feed
			// rows only as feed rows, so the tag cast in the recycled branch matches the layout.
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_DIS : TYPE_OTHER;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderNearby holderNearby = null;
			ViewHolder holder = null;
			//布局类型
			currentType = getItemViewType(position);
			// A new view is inflated per type and its holder stored as the tag; the picker branch
			// sets only holderNearby, the feed branch only holder.
			if (convertView == null) {
				switch (currentType) {
				case TYPE_DIS:
					convertView = getActivity().getLayoutInflater().inflate(R.layout.nearby_first_item, null);
					holderNearby = new ViewHolderNearby();
					holderNearby.cb_dis_1 = (CheckBox) convertView.findViewById(R.id.cb_dis_1);
					holderNearby.cb_dis_2 = (CheckBox) convertView.findViewById(R.id.cb_dis_2);
					holderNearby.cb_dis_3 = (CheckBox) convertView.findViewById(R.id.cb_dis_3);
					holderNearby.cb_dis_4 = (CheckBox) convertView.findViewById(R.id.cb_dis_4);
					holderNearby.cb_dis_5 = (CheckBox) convertView.findViewById(R.id.cb_dis_5);
					holderNearby.tv_dis_1 = (TextView) convertView.findViewById(R.id.tv_dis_1);
					holderNearby.tv_dis_2 = (TextView) convertView.findViewById(R.id.tv_dis_2);
					holderNearby.tv_dis_3 = (TextView) convertView.findViewById(R.id.tv_dis_3);
					holderNearby.tv_dis_4 = (TextView) convertView.findViewById(R.id.tv_dis_4);
					holderNearby.tv_dis_5 = (TextView) convertView.findViewById(R.id.tv_dis_5);
					holderNearby.layout_dis_1 = convertView.findViewById(R.id.layout_dis_1);
					holderNearby.layout_dis_2 = convertView.findViewById(R.id.layout_dis_2);
					holderNearby.layout_dis_3 = convertView.findViewById(R.id.layout_dis_3);
					holderNearby.layout_dis_4 = convertView.findViewById(R.id.layout_dis_4);
					holderNearby.layout_dis_5 = convertView.findViewById(R.id.layout_dis_5);
					
					convertView.setTag(holderNearby);
					break;
				case TYPE_OTHER:
					convertView = getActivity().getLayoutInflater().inflate(R.layout.homepage_item, null);
					holder = new ViewHolder();
					
					holder.layout_good = convertView.findViewById(R.id.layout_good);
					holder.layout_sound_legth = convertView.findViewById(R.id.layout_sound_legth);
					holder.layout_msg = convertView.findViewById(R.id.layout_msg);
					holder.layout_item = convertView.findViewById(R.id.layout_item);
					holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);

					holder.img_bg = (RoundImageView) convertView.findViewById(R.id.img_bg);
					holder.usericon = (CircleImageView) convertView.findViewById(R.id.usericon);
					holder.layout_sound = convertView.findViewById(R.id.layout_sound);
					holder.img_sound = (TextView) convertView.findViewById(R.id.img_sound_home);

					holder.tv_soundTime = (TextView) convertView.findViewById(R.id.tv_soundTime);
					holder.tv_usernameAnddate = (TextView) convertView.findViewById(R.id.tv_usernameAnddate);
					holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
					holder.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
					holder.img_good = (ImageView) convertView.findViewById(R.id.img_good);
					holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);

					// 根据手机屏幕宽度的不同动态改变图片背景的高度
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layout_item.getLayoutParams();
					layoutParams.width = screenWidth;
					layoutParams.height = screenWidth * 2 / 3; // 高度为屏幕宽度的2/3
					holder.layout_item.setLayoutParams(layoutParams);

					convertView.setTag(holder);
					break;
				}
			} else {
				switch (currentType) {
				case TYPE_DIS:
					holderNearby = (ViewHolderNearby) convertView.getTag();
					break;
				case TYPE_OTHER:
					holder = (ViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			// Final copies for the listeners; only the one matching currentType is non-null.
			final ViewHolderNearby h1 = holderNearby;
			final ViewHolder h2=holder;
			switch (currentType) {
			case TYPE_DIS:
				// Redraws the picker from the stored index on every bind, so the checked box
				// survives recycling and list refreshes.
				changeDis(hm_dis.get("dis"), h1.cb_dis_1,h1. cb_dis_2, h1.cb_dis_3, h1.cb_dis_4, h1.cb_dis_5, h1.tv_dis_1,
						holderNearby.tv_dis_2, h1.tv_dis_3, h1.tv_dis_4, h1.tv_dis_5);
				h1.layout_dis_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap on the radius already selected does nothing. Otherwise the index,
						// boxes, dis and page counter change before page 1 is requested with no
						// refresh indicator; the list is replaced only when that response
						// succeeds.
						if (hm_dis.get("dis") != 1) {
							hm_dis.put("dis", 1);
							changeDis(hm_dis.get("dis"), h1.cb_dis_1, h1.cb_dis_2, h1.cb_dis_3, h1.cb_dis_4, h1.cb_dis_5, h1.tv_dis_1,
									h1.tv_dis_2, h1.tv_dis_3, h1.tv_dis_4, h1.tv_dis_5);
							// Index-to-radius pairs: 1 is 500 m, 2 is 1000, 3 is 1500, 4 is 2000,
							// 5 is 3000.
							dis = 500;
							pageNum_nearby = 1;
							initDataNearbyComplete(adapter_nearby_1, null, pageNum_nearby, "indexNear.app", list_nearby);
						}
					}
				});
				h1.layout_dis_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (hm_dis.get("dis") != 2) {
							hm_dis.put("dis", 2);
							changeDis(hm_dis.get("dis"), h1.cb_dis_1, h1.cb_dis_2, h1.cb_dis_3, h1.cb_dis_4, h1.cb_dis_5, h1.tv_dis_1,
									h1.tv_dis_2, h1.tv_dis_3, h1.tv_dis_4, h1.tv_dis_5);
							dis = 1000;
							pageNum_nearby = 1;
							initDataNearbyComplete(adapter_nearby_1, null, pageNum_nearby, "indexNear.app", list_nearby);
						}
					}
				});
				h1.layout_dis_3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (hm_dis.get("dis") != 3) {
							hm_dis.put("dis", 3);
							changeDis(hm_dis.get("dis"), h1.cb_dis_1, h1.cb_dis_2, h1.cb_dis_3, h1.cb_dis_4, h1.cb_dis_5, h1.tv_dis_1,
									h1.tv_dis_2, h1.tv_dis_3, h1.tv_dis_4, h1.tv_dis_5);
							dis = 1500;
							pageNum_nearby = 1;
							initDataNearbyComplete(adapter_nearby_1, null, pageNum_nearby, "indexNear.app", list_nearby);
						}
					}
				});
				h1.layout_dis_4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (hm_dis.get("dis") != 4) {
							hm_dis.put("dis", 4);
							changeDis(hm_dis.get("dis"), h1.cb_dis_1, h1.cb_dis_2, h1.cb_dis_3, h1.cb_dis_4, h1.cb_dis_5, h1.tv_dis_1,
									h1.tv_dis_2, h1.tv_dis_3, h1.tv_dis_4, h1.tv_dis_5);
							dis = 2000;
							pageNum_nearby = 1;
							initDataNearbyComplete(adapter_nearby_1, null, pageNum_nearby, "indexNear.app", list_nearby);
						}
					}
				});
				h1.layout_dis_5.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (hm_dis.get("dis") != 5) {
							hm_dis.put("dis", 5);
							changeDis(hm_dis.get("dis"), h1.cb_dis_1, h1.cb_dis_2, h1.cb_dis_3, h1.cb_dis_4, h1.cb_dis_5, h1.tv_dis_1,
									h1.tv_dis_2, h1.tv_dis_3, h1.tv_dis_4, h1.tv_dis_5);
							dis = 3000;
							pageNum_nearby = 1;
							initDataNearbyComplete(adapter_nearby_1, null, pageNum_nearby, "indexNear.app", list_nearby);
						}
					}
				});
				
				break;
			case TYPE_OTHER:
				// 根据时长设定语音播放bar的宽度
				RelativeLayout.LayoutParams layoutParams_sound = (RelativeLayout.LayoutParams) h2.layout_sound_legth.getLayoutParams();
				// position - 1 skips the picker row; every list access in this branch uses that
				// offset.
				if (!list_type.get(position-1).getVideoTime().equals("")) {
					layoutParams_sound.height = CommonUtils.dp2px(getActivity(), 25 + 5);
					// Same width rule as VelrinexAdapter (10 px per unit, 10 dp minimum, 400 px
					// maximum), but this bar is 30 dp tall instead of 35 dp.
					float barWidth = Float.valueOf(list_type.get(position-1).getVideoTime()) * 10;
					int w = (int) barWidth;
					if (w <= 400) {
						// 设置最小宽度
						if (w < CommonUtils.dp2px(getActivity(), 6 + 4)) {
							w = CommonUtils.dp2px(getActivity(), 6 + 4);
						}
						layoutParams_sound.width = w;
					} else {
						layoutParams_sound.width = 400;
					}
				} else {
					layoutParams_sound.width = CommonUtils.dp2px(getActivity(), 6 + 4);
					layoutParams_sound.height = CommonUtils.dp2px(getActivity(), 25 + 5);
				}

				// 绑定原始的网址
				h2.usericon.setTag(NetMethod.baseNetAddress + list_type.get(position-1).getHeadImage());
				h2.img_bg.setTag(NetMethod.baseNetAddress + list_type.get(position-1).getImage());

				bitmapUtils_usericon.display(h2.usericon,
						NetMethod.baseNetAddress + list_type.get(position-1).getHeadImage(),
						new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
								if (uri.equals(container.getTag())) {
									container.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
								container.setImageResource(R.drawable.usericon);
							}
						});

				bitmapUtils_img.display(h2.img_bg, NetMethod.baseNetAddress + list_type.get(position-1).getImage(),
						new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
								if (uri.equals(container.getTag())) {
									container.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
							}
						});

				h2.tv_soundTime.setText(list_type.get(position-1).getVideoTime());

				h2.tv_usernameAnddate.setText(list_type.get(position-1).getRealname() + "," + list_type.get(position-1).getDate());

				if (list_type.get(position-1).getDistance() >= 1000) {
					h2.tv_distance.setText(df.format(list_type.get(position-1).getDistance() / 1000f) + "千米");
				} else {
					h2.tv_distance.setText(list_type.get(position-1).getDistance() + "米");
				}

				int flag = list_type.get(position-1).getFlag();
				// Logs the adapter position with its like flag.
				Log.e("----" + position, "" + flag);
				if (1 == list_type.get(position-1).getFlag()) {
					h2.img_good.setImageResource(R.drawable.home_good_yes);
				} else {
					h2.img_good.setImageResource(R.drawable.home_good_no);
				}
				h2.tv_good.setText(list_type.get(position-1).getDianzhanCount());

				h2.tv_msg.setText(list_type.get(position-1).getCommentCount());

				h2.tv_tag.setText(list_type.get(position-1).getTag());

				// 播放语音
				h2.layout_sound.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("语音的下载地址", "" + list_type.get(position-1).getVideo());
						// Same tap handling as VelrinexAdapter. playingPosition here counts adapter
						// positions, including the distance row.
						if (mPlayer != null) {
							h2.img_sound.setBackgroundResource(R.drawable.sound_1_4);
							// Switching rows here releases the old player without calling
							// notifyDataSetChanged; the old row's icon is redrawn when that row is
							// next bound.
							if (playingPosition == position) {
								playingPosition = -1;
								mPlayer.release();
								mPlayer = null;
								if (animationDrawable != null) {
									if (animationDrawable.isRunning()) {
										animationDrawable.stop();
									}
									animationDrawable = null;
								}
								h2.img_sound.setBackgroundResource(R.drawable.sound_1_4);
							} else {
								playingPosition = -1;
								mPlayer.release();
								mPlayer = null;
								File file = new File(sound);
								if (!file.exists()) {
									file.mkdir();
								}
								if (!new File(CommonUtils.getSoundName(list_type.get(position-1).getVideo()))
										.exists()) {
									Log.e("语音的下载地址", "" + CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
									final File file_record = new File(CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
									http.download(NetMethod.baseNetAddress + list_type.get(position-1).getVideo(),
											CommonUtils.getSoundName(list_type.get(position-1).getVideo()),
											new RequestCallBack<File>() {

												@Override
												public void onStart() {
													super.onStart();
													pd = new ProgressDialog(getActivity());
													pd.setMessage("努力加载中...");
													pd.show();
												}

												@Override
												public void onSuccess(ResponseInfo<File> responseInfo) {
													if (pd != null) {
														if (pd.isShowing()) {
															pd.dismiss();
															pd = null;
														}
													}
													mPlayer = new MediaPlayer();
													try {
														mPlayer.setDataSource(
																CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
														mPlayer.prepare();
														mPlayer.start();
														playingPosition = position;

														h2.img_sound.setBackgroundResource(R.drawable.soundplaying);
														animationDrawable = (AnimationDrawable) h2.img_sound
																.getBackground();
														animationDrawable.start();

														mPlayer.setOnCompletionListener(
																new MediaPlayer.OnCompletionListener() {

																	@Override
																	public void onCompletion(MediaPlayer mp) {
																		mp.release();
																		mPlayer = null;
																		playingPosition = -1;
																		animationDrawable.stop();
																		h2.img_sound
																				.setBackgroundResource(R.drawable.sound_1_4);
																	}
																});
													} catch (IOException e1) {
													}
												}

												@Override
												public void onFailure(HttpException error, String msg) {
													if (pd != null) {
														if (pd.isShowing()) {
															pd.dismiss();
															pd = null;
														}
													}
													if (file_record.exists()) {
														file_record.delete();
													}
													Toast.makeText(getActivity(), "语音下载失败", Toast.LENGTH_SHORT)
															.show();
												}
											});
								} else {
									mPlayer = new MediaPlayer();
									try {
										mPlayer.setDataSource(
												CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
										mPlayer.prepare();
										mPlayer.start();
										playingPosition = position;
										h2.img_sound.setBackgroundResource(R.drawable.soundplaying);
										animationDrawable = (AnimationDrawable) h2.img_sound.getBackground();
										animationDrawable.start();
										int duration = mPlayer.getDuration();
										Log.e("录音时长", "" + duration);
										mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
												mp.release();
												mPlayer = null;
												playingPosition = -1;
												animationDrawable.stop();
												h2.img_sound.setBackgroundResource(R.drawable.sound_1_4);
											}
										});
									} catch (IOException e2) {
									}
								}
							}
						} else {
							File file = new File(sound);
							if (!file.exists()) {
								file.mkdir();
							}
							if (!new File(CommonUtils.getSoundName(list_type.get(position-1).getVideo())).exists()) {
								final File file_record = new File(CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
								http.download(NetMethod.baseNetAddress + list_type.get(position-1).getVideo(),
										CommonUtils.getSoundName(list_type.get(position-1).getVideo()),
										new RequestCallBack<File>() {

											@Override
											public void onStart() {
												super.onStart();
												pd = new ProgressDialog(getActivity());
												pd.setMessage("努力加载中...");
												pd.show();
											}

											@Override
											public void onSuccess(ResponseInfo<File> responseInfo) {
												if (pd != null) {
													if (pd.isShowing()) {
														pd.dismiss();
														pd = null;
													}
												}
												mPlayer = new MediaPlayer();
												try {
													mPlayer.setDataSource(CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
													mPlayer.prepare();
													mPlayer.start();
													playingPosition = position;

													h2.img_sound.setBackgroundResource(R.drawable.soundplaying);
													animationDrawable = (AnimationDrawable) h2.img_sound
															.getBackground();
													animationDrawable.start();

													mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(MediaPlayer mp) {
															mp.release();
															mPlayer = null;
															playingPosition = -1;
															animationDrawable.stop();
															h2.img_sound.setBackgroundResource(R.drawable.sound_1_4);
														}
													});
												} catch (IOException e1) {
												}
											}

											@Override
											public void onFailure(HttpException error, String msg) {
												if (pd != null) {
													if (pd.isShowing()) {
														pd.dismiss();
														pd = null;
													}
												}
												if (file_record.exists()) {
													file_record.delete();
												}
												Toast.makeText(getActivity(), "语音下载失败", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								mPlayer = new MediaPlayer();
								try {
									mPlayer.setDataSource(CommonUtils.getSoundName(list_type.get(position-1).getVideo()));
									mPlayer.prepare();
									mPlayer.start();
									playingPosition = position;

									h2.img_sound.setBackgroundResource(R.drawable.soundplaying);
									animationDrawable = (AnimationDrawable) h2.img_sound.getBackground();
									animationDrawable.start();
									int duration = mPlayer.getDuration();
									Log.e("录音时长----", "" + duration);
									mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
											mPlayer = null;
											playingPosition = -1;
											animationDrawable.stop();
											h2.img_sound.setBackgroundResource(R.drawable.sound_1_4);
										}
									});
								} catch (IOException e2) {
								}
							}
						}
					}
				});

				// 用户头像
				h2.usericon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (WeiTuApp.userId != list_type.get(position-1).getUserid()) {
							Intent intent = new Intent(getActivity(), UserHomeActivity.class);
							intent.putExtra("contentUserId", list_type.get(position-1).getUserid());
							startActivity(intent);
						}
					}
				});

				// 点赞的点击事件
				h2.layout_good.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("话题id", "" + list_type.get(position-1).getId());
						// Here flag 0 means not yet liked and any other value means liked.
						// VelrinexAdapter tests for 1 instead; the two agree for flags 0 and 1.
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("contentId", String.valueOf(list_type.get(position-1).getId()));
						params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));

						// 点赞
						if (list_type.get(position-1).getFlag() == 0) {// 第一次点赞
							// Like request for an item with flag 0; on return code 0 the flag
							// becomes 1 and the count goes up by one, e.g. "6" to "7".
							http.send(HttpMethod.GET, NetMethod.getUrl("diaoZhan.app"), params,
									new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											pd = new ProgressDialog(getActivity());
											pd.setMessage("努力加载中...");
											pd.show();
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											if (pd != null) {
												if (pd.isShowing()) {
													pd.dismiss();
													pd = null;
												}
											}
											String t = responseInfo.result;
											if (t != null) {
												RegisterInfo info = JSON.parseObject(t, RegisterInfo.class);
												Toast.makeText(getActivity(), info.getDetail(), Toast.LENGTH_SHORT).show();
												if (info.getReturn() == 0) {
													// 图片点赞标记发生改变
													list_type.get(position-1).setFlag(1);
													h2.img_good.setImageResource(R.drawable.home_good_yes);

													int a = Integer.parseInt(list_type.get(position-1).getDianzhanCount());
													a++;
													list_type.get(position-1).setDianzhanCount(String.valueOf(a));
													h2.tv_good.setText(String.valueOf(a));
												}
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											if (pd != null) {
												if (pd.isShowing()) {
													pd.dismiss();
													pd = null;
												}
											}
											Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
										}
									});

						} else {// 已赞过，取消点赞
							// Unlike request, with its own failure toast text; on return code 0
							// the flag becomes 0 and the count drops by one.
							http.send(HttpMethod.GET, NetMethod.getUrl("deleteDiaoZhan.app"), params,
									new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											pd = new ProgressDialog(getActivity());
											pd.setMessage("努力加载中...");
											pd.show();
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											if (pd != null) {
												if (pd.isShowing()) {
													pd.dismiss();
													pd = null;
												}
											}
											String t = responseInfo.result;
											if (t != null) {
												RegisterInfo info = JSON.parseObject(t, RegisterInfo.class);
												Toast.makeText(getActivity(), info.getDetail(), Toast.LENGTH_SHORT).show();
												// 图片点赞标记发生改变
												if (info.getReturn() == 0) {
													list_type.get(position-1).setFlag(0);
													h2.img_good.setImageResource(R.drawable.home_good_no);

													int a = Integer.parseInt(list_type.get(position-1).getDianzhanCount());
													a--;
													list_type.get(position-1).setDianzhanCount(String.valueOf(a));
													h2.tv_good.setText(String.valueOf(a));
												}
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											if (pd != null) {
												if (pd.isShowing()) {
													pd.dismiss();
													pd = null;
												}
											}
											Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
										}
									});
						}
					}
				});

				// 跳转至评论界面
				h2.layout_msg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailsActivity.class);
						intent.putExtra("contentId", String.valueOf(list_type.get(position-1).getId()));
						intent.putExtra("forComment", true);
						startActivity(intent);
					}
				});
				// Same icon restoration as VelrinexAdapter, compared against this adapter's
				// playingPosition in adapter positions.
				if (position != playingPosition) {
					h2.img_sound.setBackgroundResource(R.drawable.sound_1_4);
				} else {
					h2.img_sound.setBackgroundResource(R.drawable.soundplaying);
					if (animationDrawable != null) {
						animationDrawable.stop();
						animationDrawable = null;
					}
					animationDrawable = (AnimationDrawable) h2.img_sound.getBackground();
					animationDrawable.start();
				}
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Pager over the four pre-inflated tab pages; views are attached and detached but never
	 * recreated, so each page keeps its list and adapter across swipes.
	 */
	class PagerAdapter_Home extends PagerAdapter {
		private ArrayList<View> al_view;

		private PagerAdapter_Home(ArrayList<View> al_view) {
			this.al_view = al_view;
		}

		/** 从页面容器中移除position位置的view */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(al_view.get(position));
		}

		@Override
		public int getCount() {
			return al_view.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the whole
			// test.
			return view == object;
		}

		/** 将view添加到viewpager里 */
		@Override
		public Object instantiateItem(View container, int position) {
			// Attaches the stored page view and returns it as its own key; destroyItem removes
			// that same view, so no page is inflated twice.
			View child = al_view.get(position);
			((ViewPager) container).addView(child, 0);
			return child;
		}

	}

	/**
	 * 改变选定的距离
	 * 
	 * @param num
	 *            1:500m; 2:1000m; 3:1500m; 4:2000m; 5:3000m;
	 */
	private void changeDis(int num, CheckBox cb_dis_1, CheckBox cb_dis_2, CheckBox cb_dis_3, CheckBox cb_dis_4,
			CheckBox cb_dis_5, TextView tv_dis_1, TextView tv_dis_2, TextView tv_dis_3, TextView tv_dis_4,
			TextView tv_dis_5) {
		// Checks exactly one box and colors its label maincolor, leaving the other four unchecked
		// and black. num 1 to 4 select that box; any other value, 5 included, selects the fifth.
		if (num == 1) {
			cb_dis_1.setChecked(true);
			tv_dis_1.setTextColor(getResources().getColor(R.color.maincolor));

			cb_dis_2.setChecked(false);
			tv_dis_2.setTextColor(getResources().getColor(R.color.black));

			cb_dis_3.setChecked(false);
			tv_dis_3.setTextColor(getResources().getColor(R.color.black));

			cb_dis_4.setChecked(false);
			tv_dis_4.setTextColor(getResources().getColor(R.color.black));

			cb_dis_5.setChecked(false);
			tv_dis_5.setTextColor(getResources().getColor(R.color.black));

		} else if (num == 2) {
			cb_dis_1.setChecked(false);
			tv_dis_1.setTextColor(getResources().getColor(R.color.black));

			cb_dis_2.setChecked(true);
			tv_dis_2.setTextColor(getResources().getColor(R.color.maincolor));

			cb_dis_3.setChecked(false);
			tv_dis_3.setTextColor(getResources().getColor(R.color.black));

			cb_dis_4.setChecked(false);
			tv_dis_4.setTextColor(getResources().getColor(R.color.black));

			cb_dis_5.setChecked(false);
			tv_dis_5.setTextColor(getResources().getColor(R.color.black));

		} else if (num == 3) {
			cb_dis_1.setChecked(false);
			tv_dis_1.setTextColor(getResources().getColor(R.color.black));

			cb_dis_2.setChecked(false);
			tv_dis_2.setTextColor(getResources().getColor(R.color.black));

			cb_dis_3.setChecked(true);
			tv_dis_3.setTextColor(getResources().getColor(R.color.maincolor));

			cb_dis_4.setChecked(false);
			tv_dis_4.setTextColor(getResources().getColor(R.color.black));

			cb_dis_5.setChecked(false);
			tv_dis_5.setTextColor(getResources().getColor(R.color.black));

		} else if (num == 4) {
			cb_dis_1.setChecked(false);
			tv_dis_1.setTextColor(getResources().getColor(R.color.black));

			cb_dis_2.setChecked(false);
			tv_dis_2.setTextColor(getResources().getColor(R.color.black));

			cb_dis_3.setChecked(false);
			tv_dis_3.setTextColor(getResources().getColor(R.color.black));

			cb_dis_4.setChecked(true);
			tv_dis_4.setTextColor(getResources().getColor(R.color.maincolor));

			cb_dis_5.setChecked(false);
			tv_dis_5.setTextColor(getResources().getColor(R.color.black));

		} else {
			cb_dis_1.setChecked(false);
			tv_dis_1.setTextColor(getResources().getColor(R.color.black));

			cb_dis_2.setChecked(false);
			tv_dis_2.setTextColor(getResources().getColor(R.color.black));

			cb_dis_3.setChecked(false);
			tv_dis_3.setTextColor(getResources().getColor(R.color.black));

			cb_dis_4.setChecked(false);
			tv_dis_4.setTextColor(getResources().getColor(R.color.black));

			cb_dis_5.setChecked(true);
			tv_dis_5.setTextColor(getResources().getColor(R.color.maincolor));

		}
	}
}
