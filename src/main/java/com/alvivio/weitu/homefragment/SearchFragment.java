/*
 * Shows a map screen that locates the user, asks the "search.app" service for places near a point,
 * draws them as markers, and fills a bottom bar with either up to three paged out-of-range places
 * or one tapped place. onCreateView builds the HTTP client, views and map, and the map then drives
 * everything through callbacks. The first location fix, or one after the locate button is pressed,
 * searches around the user. Each finished camera move clears the map and searches around the new
 * centre. Results from the search and speech screens, marker taps and entry from the home screen
 * set shared flags and coordinates, which the next search reply reads to choose markers and which
 * bar to show.
 */
package com.alvivio.weitu.homefragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.PoiSearchActivity;
import com.alvivio.weitu.activity.SpeechActivity;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.PoisInfo;
import com.alvivio.weitu.fastjontools.SearchInfo;
import com.alvivio.weitu.fastjontools.SearchItemInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.UserInfo;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * "搜索"主页面
 */
public class SearchFragment extends Fragment implements OnClickListener,
LocationSource, AMapLocationListener, OnCameraChangeListener {

	/**
	 * 此界面的整体视图
	 */
	private View view_search = null;
	/**
	 * 地图视图
	 */
	private MapView mMapview = null;
	/**
	 * 搜索按钮视图
	 */
	private View mLayout_search = null;
	/**
	 * 语音按钮视图
	 */
	private View btn_speech = null;
	/**
	 * 定位按钮视图
	 */
	private Button btn_location_dingwei = null;
	/**
	 * 定位蓝点样式
	 */
	private MyLocationStyle myLocationStyle = null;
	/**
	 * ViewPager多页视图控件
	 */
	private ViewPager viewPager = null;
	/**
	 * 多页图片的页数标记控件
	 */
	private TextView[] textviews = null;
	/**
	 * ViewPager多页视图的页数
	 */
	private int sizeOfThree = 3;
	/**
	 * ViewPager多页视图标记图片所在布局
	 */
	private ViewGroup viewGroup = null;
	/**
	 * ViewPager多页视图在ui中的布局
	 */
	private RelativeLayout search_frame_rlayout_vp = null;
	/**
	 * 搜索返回单个对象标注布局
	 */
	private RelativeLayout search_frame_rlayout_detail = null;
	/**
	 * 单个对象标注距离
	 */
	private TextView search_frame_rlayout_detail_tv_distance = null;
	/**
	 * 单个对象标注地址
	 */
	private TextView search_frame_rlayout_detail_tv_address = null;
	/**
	 * Amap对象
	 */
	private AMap aMap = null;
	/**
	 * 网络请求对象
	 */
	private HttpUtils http = null;
	/**
	 * 当前位置标注图片
	 */
	private BitmapDescriptor icon_search_marker_position = null;
	/**
	 * 每个搜索对象标注图片
	 */
	private BitmapDescriptor icon_search_marker_normal = null;
	/**
	 * 被点击标注图片
	 */
	private BitmapDescriptor icon_search_marker_clicked = null;
	/**
	 * 被选中标注图片
	 */
	private BitmapDescriptor icon_search_marker_selected = null;
	/**
	 * 定位成功监听
	 */
	private OnLocationChangedListener mListener = null;
	/**
	 * 定位服务的管理
	 */
	private LocationManagerProxy mAMapLocationManager = null;
	/**
	 * 是否是首次定位获取或者点击定位按钮的标识
	 */
	private boolean isLocationFisrtOrBtnPressed = true;
	/**
	 * 当前位置坐标
	 */
	private double myPositionLat = 0.0, myPositionLng = 0.0;
	/**
	 * 选中点的位置坐标
	 */
	private double selectedLat = 0.0, selectedLng = 0.0;
	/**
	 * 地图当前中心点位置（每次地图移动完后都会赋值）
	 */
	private double centerLat = 0.0, centerLng = 0.0;
	/**
	 * 被点击对象的位置坐标
	 */
	private double clickedLat = 0.0, clickedLng = 0.0;
	/**
	 * 被点击对象位置距离我的距离
	 */
	private String clickedDistance = "";
	/**
	 * 被点击对象位置名称
	 */
	private String clickedPoiName = "";
	/**
	 * 被点击对象的ContentIdStr
	 */
	private String clickedContentIdStr = "";
	/**
	 * 接口返回的中心点坐标，与当前中心点相等时才添加范围内标注
	 */
	private double returnLng = 0.0, returnLat = 0.0;

	/**
	 * 网络请求获取到的范围内对象列表
	 */
	private List<SearchItemInfo> listPositionInside = new ArrayList<SearchItemInfo>();
	/**
	 * 网络请求获取到的范围外对象列表
	 */
	private List<SearchItemInfo> listPositionOutside = new ArrayList<SearchItemInfo>();
	/**
	 * 当前位置标注对象
	 */
	private Marker myPositionMarker = null;
	/**
	 * 上一次被点击的marker
	 */
	private Marker lastClickedMarker = null;
	/**
	 * 上一次被选中的marker
	 */
	private Marker lastSelectedMarker = null;

	/**
	 * 被点击图片的集合（用于传入setIcons()方法）
	 */
	private ArrayList<BitmapDescriptor> click_icon = new ArrayList<BitmapDescriptor>();
	/**
	 * 每个搜索对象标注图片的集合（用于传入setIcons()方法）
	 */
	private ArrayList<BitmapDescriptor> normal_icon = new ArrayList<BitmapDescriptor>();
	/**
	 * 是否显示单个对象的详情栏
	 */
	private boolean isShowSingleItem = false;
	/**
	 * 是否是点击了某个标注
	 */
	private boolean isClickedMarker = false;
	/**
	 * 是否显示选中点标注（由PoiSearchActivity或首页传来）：点击其他标注后复位成false
	 */
	private boolean isActivityResultFromPoiSearchActivity = false;
	/**
	 * 搜索是否在有效范围的标识符
	 */
	private boolean isValidCity = true;
	/**
	 * 首页返回的poisInfo
	 */
	private PoisInfo info = null;

	/**
	 * initView must run before initMap: the map's camera and location callbacks, set up in
	 * initMap, call the search methods, which read the bar views and the ViewPager that initView
	 * stores.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 填充布局
		view_search = inflater.inflate(R.layout.layout_searchfragment, null);
		// Registering the root view as a listener makes it clickable, so taps on empty areas are
		// consumed here; onClick has no case that acts on them.
		view_search.setOnClickListener(this);

		// 5000 is the connection timeout in milliseconds; every search request goes through this
		// one client.
		http = new HttpUtils(5000);
		// An expiry of zero stops HttpUtils from serving a repeated GET with the same coordinates
		// from its cache, so each search reaches the server.
		http.configDefaultHttpCacheExpiry(0L);

		// 初始化视图
		initView(savedInstanceState);
		// 初始化地图
		initMap(savedInstanceState);

		return view_search;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView must get each lifecycle call from its host, or the map stops drawing or
		// leaks; onPause and onDestroy do the same below.
		mMapview.onResume();

		MobclickAgent.onPageStart("searchFragment"); // 统计页面
		
		// isFromHome stays true until onCameraChangeFinish clears it; the moveCamera at the end of
		// this block fires that callback, and that callback then runs the search for the home
		// screen's point.
		if (WeiTuApp.isFromHome) { // 判断是否是首页进来的，如果是:
			aMap.clear(); // 清除地图上的所有标注
			info = WeiTuApp.poisInfo; // info获取首页传递的值
			// The home screen's point becomes both the selected point and the map centre, so the
			// selected marker and the search use the same coordinates.
			selectedLat = info.getLat(); selectedLng = info.getLng();
			// 地图当前中心点位置（每次地图移动完后都会赋值）
			centerLat = selectedLat; centerLng = selectedLng;
			// 当前位置坐标
			myPositionLat = WeiTuApp.userLat; myPositionLng = WeiTuApp.userLng;
			// 是首页传递过来的选中点的标识
			isActivityResultFromPoiSearchActivity = true;
			// 设置选中时的标注点
			lastSelectedMarker = showMarker(info.getLat(), info.getLng(),icon_search_marker_selected, null);
			// 设置地图上的选中点
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(info.getLat(), info.getLng()))); 
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapview.onPause();
		// Must pair with onPageStart in onResume so the page's visit is closed out.
		MobclickAgent.onPageEnd("searchFragment"); // 统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapview.onDestroy();
		// Stops location updates and drops the map's listener so no fix arrives after the fragment
		// is gone.
		deactivate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 当点击搜索框
		case R.id.layout_search:
			// All three launches in this switch use the same request code, so any screen that
			// returns resultCode_toFmSearch is handled by the same branch of onActivityResult.
			MobclickAgent.onEvent(getActivity(), "input"); // umeng统计 点击搜索框的匿名统计
			// 启动搜索界面
			Intent intent = new Intent(getActivity(), PoiSearchActivity.class);
			// 设置请求码
			startActivityForResult(intent, UserInfo.requestCode_toPoiSearch);
			break;
		// 当点击语音按钮时
		case R.id.btn_speech:
			MobclickAgent.onEvent(getActivity(), "voice"); // umeng统计 点击语音的匿名统计
			// 启动语音识别界面
			Intent intentSpeech = new Intent(getActivity(),
					SpeechActivity.class);
			// 设置请求码
			startActivityForResult(intentSpeech,
					UserInfo.requestCode_toPoiSearch);
			break;
		// 当点击定位按钮时
		case R.id.btn_location_dingwei:
			// Clearing the map and resetting the first-fix flag makes the next location fix record
			// the user's position again and start a fresh search; isShowSingleItem is reset so
			// that search shows the pager, not the detail bar.
			aMap.clear();
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationStyle(myLocationStyle);
			isLocationFisrtOrBtnPressed = true;
			isShowSingleItem = false;
			break;
		// clickedContentIdStr holds the id stored by the last marker tap; the bar is only visible
		// after such a tap or a search that keeps it shown.
		case R.id.search_frame_rlayout_detail: // 当点击展示单个详细信息栏
			MobclickAgent.onEvent(getActivity(), "sbottom"); // umeng统计 点击底部栏的匿名统计
			// 启动详情界面
			Intent intentDetails = new Intent(getActivity(),
					DetailsActivity.class);
			// 传递参数(点击marker时，获取到的poi的contentId给活动)
			intentDetails.putExtra("contentId", clickedContentIdStr);
			// 设置请求码
			startActivityForResult(intentDetails,
					UserInfo.requestCode_toPoiSearch);
			break;
		}
	}

	/**
	 * 传递参数的接受
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将返回的data设置进地图视图中

		if (requestCode == UserInfo.requestCode_toPoiSearch && resultCode == UserInfo.resultCode_toFmSearch) {
			// Missing lat or lng extras default to 0. Moving the camera fires
			// onCameraChangeFinish, which clears the map and searches around this point; the flag
			// set just above makes that reply redraw the selected marker.
			data.getStringExtra("poiName"); // 获取点击的名字传递过来的数据
			selectedLat = data.getDoubleExtra("lat", 0); // 获取点击的名字传递过来的纬度
			selectedLng = data.getDoubleExtra("lng", 0); // 获取点击的名字传递过来的经度
			centerLat = selectedLat; centerLng = selectedLng;
			
			isShowSingleItem = false;
			// 是PoiSearchActivity设置过来选中点的标识
			isActivityResultFromPoiSearchActivity = true;
			// 设置地图上的选中点
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(selectedLat, selectedLng)));

			// The search is sent with WeiTuApp.city, the city from the last location fix, not the
			// cityName that came back in the result.
			if (data.getStringExtra("cityName").equals("厦门市")) {
				isValidCity = true;
				visitNetInterfaceOfSearchMyPosition(selectedLat, selectedLng,
						WeiTuApp.city);
			} else {
				isValidCity = false;
				Toast.makeText(getActivity(), "当前城市暂未开放数据",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 未使用
	 */
	@Override
	public void onLocationChanged(Location arg0) { }

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Every fix is passed on so the blue dot follows the user. Only the first fix after
		// activation, or after the locate button, records the position and starts a search; later
		// fixes only move the dot.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			if (isLocationFisrtOrBtnPressed) {
				isLocationFisrtOrBtnPressed = false;
				// 当前位置纬经度坐标赋值
				myPositionLat = aLocation.getLatitude();
				// The centre is set to the user's position so the later check that a reply belongs
				// to the current centre has matching coordinates.
				myPositionLng = aLocation.getLongitude();
				centerLat = myPositionLat; centerLng = myPositionLng;
				WeiTuApp.city = aLocation.getCity();  // 获取当前城市名称
				// Only this one city name starts a search. Otherwise isValidCity=false keeps both
				// bottom bars hidden; so does a fix that names no city.
				if ("厦门市".equals(WeiTuApp.city)) {
					isValidCity = true;
					visitNetInterfaceOfSearchMyPosition(centerLat, centerLng, WeiTuApp.city);
				} else {
					isValidCity = false;
					Toast.makeText(getActivity(), "当前城市暂未开放数据",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this when my-location is turned on. The proxy is created only once, so
		// calling it again just swaps the listener and does not register a second update request.
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Updates come from the "lbs" provider at most every 5000 ms or after 10 m of
			// movement, whichever comes first.
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			// 每隔5000ms或移动10米发起一次网络定位请求
			mAMapLocationManager.requestLocationData("lbs", 5000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// The manager is set to null after removal so a later activate creates a new one and asks
		// for updates again.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
		}
		mAMapLocationManager = null;
	}

	/**
	 * 初始化View，得到对相应按钮的引用
	 */
	private void initView(Bundle savedInstanceState) {
		// Looks up the bars and buttons, wires their clicks to onClick, builds the page dots and
		// hides both bars until a search reply decides which one to show.
		mLayout_search = view_search.findViewById(R.id.layout_search);
		btn_speech = view_search.findViewById(R.id.btn_speech);
		btn_location_dingwei = (Button) view_search.findViewById(R.id.btn_location_dingwei);

		// search_frame_rlayout得到vp的布局
		search_frame_rlayout_vp = (RelativeLayout) view_search.findViewById(R.id.search_frame_rlayout_vp);
		search_frame_rlayout_detail = (RelativeLayout) view_search.findViewById(R.id.search_frame_rlayout_detail);
		// 单个详细信息展示栏里的距离和地址
		search_frame_rlayout_detail_tv_distance = (TextView) view_search
				.findViewById(R.id.search_frame_rlayout_detail_tv_distance);
		search_frame_rlayout_detail_tv_address = (TextView) view_search
				.findViewById(R.id.search_frame_rlayout_detail_tv_address);
		// 点击监听
		btn_speech.setOnClickListener(this);
		btn_location_dingwei.setOnClickListener(this);
		mLayout_search.setOnClickListener(this);
		search_frame_rlayout_vp.setOnClickListener(this);
		search_frame_rlayout_detail.setOnClickListener(this);

		// 添加页面滑动事件
		viewPager = (ViewPager) view_search.findViewById(R.id.search_frame_rlayout_vp_rlayout);
		// The listener reads textviews, which is filled only a few lines below; pages can only
		// change once an adapter is set after a search, so the array is ready by then.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			/**
			 * 页面切换后
			 */
			public void onPageSelected(int selectItems) {
				// Only the dot whose index equals the page number modulo sizeOfThree gets the
				// current-page background. For example, selecting page 2 of 3 marks dot 2 and
				// resets dots 0 and 1.
				for (int i = 0; i < sizeOfThree; i++) {
					if (i == selectItems % sizeOfThree) {
						textviews[i].setBackgroundResource(R.drawable.search_frame_img_no); // 当前页标记
					} else {
						textviews[i].setBackgroundResource(R.drawable.home_page_subject_img_yes); // 其他页标记
					}
				}
			}

			/**
			 * 页面滑动时
			 */
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * 页面滑动状态改变时
			 */
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 初始化多页指示标记数组
		textviews = new TextView[sizeOfThree];
		// search_frame_rlayout_vp_llayout得到vp里面图片的布局
		viewGroup = (ViewGroup) view_search.findViewById(R.id.search_frame_rlayout_vp_llayout);
		LinearLayout.LayoutParams lp = null;
		// 给vp滑动加上标志（圆点），个数为sizeOfThree
		for (int i = 0; i < sizeOfThree; i++) {
			// Each dot is a blank TextView used only for its background drawable.
			TextView textview = new TextView(getActivity());
			// Sizes and the margin are raw pixels: each dot is 15×15 with 5 px to its left.
			lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5, 0, 0, 0);
			textview.setLayoutParams(lp);
			textviews[i] = textview;
			if (i == 0) {
				textview.setBackgroundResource(R.drawable.search_frame_img_no); // 默认第一页的标记为当前页
			} else {
				textview.setBackgroundResource(R.drawable.home_page_subject_img_yes); // 其他页的标记
			}
			viewGroup.addView(textview);

		}
		// 隐藏viewGroup布局
		viewGroup.setVisibility(View.GONE);
		search_frame_rlayout_vp.setVisibility(View.GONE);
		search_frame_rlayout_detail.setVisibility(View.GONE);
	}

	/**
	 * 初始化地图
	 */
	private void initMap(Bundle savedInstanceState) {
		// mMapview.onCreate must get the saved state before getMap is called and before any other
		// map call.
		mMapview = (MapView) view_search.findViewById(R.id.mapview);

		// 创建地图
		mMapview.onCreate(savedInstanceState);

		// 当前位置的图标标注
		icon_search_marker_position = BitmapDescriptorFactory.fromResource(R.drawable.img_guihua_normal);
		// 搜索对象的图标标注
		icon_search_marker_normal = BitmapDescriptorFactory.fromResource(R.drawable.search_marker_normal);
		// 点击搜索对象的图标标注
		icon_search_marker_clicked = BitmapDescriptorFactory.fromResource(R.drawable.search_marker_clicked);
		// 选中点的图标标注
		icon_search_marker_selected = BitmapDescriptorFactory.fromResource(R.drawable.search_marker_selected);

		// 将点击图标标注添加到点击图标标注集合
		click_icon.add(icon_search_marker_clicked);
		// setIcons takes a list, so each single icon is wrapped in a one-element list; marker taps
		// switch icons by passing one list or the other.
		normal_icon.add(icon_search_marker_normal);

		// 第一次获取地图的AMap对象
		aMap = mMapview.getMap();

		// 不显示自带默认定位定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 显示指南针
		aMap.getUiSettings().setCompassEnabled(true);
		// 显示比例尺
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// 不显示地图的放大缩小按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// 添加定位图标
		myLocationStyle = new MyLocationStyle();
		// This style is applied again whenever the locate button is pressed, because aMap.clear()
		// is called first.
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(0xFF000000); // 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.touming)); // 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f); // 设置圆形的边框粗细
		// This second strokeColor call replaces the black set above, so the accuracy circle's
		// border uses the transparent colour too.
		myLocationStyle.strokeColor(getResources().getColor(R.color.touming));

		// The rotation angle is 180 degrees.
		aMap.setMyLocationRotateAngle(180);// 设置小蓝点旋转的角度

		// 设置定位监听
		aMap.setLocationSource(this);

		// 判断是否是首页进来的，如果不是则：
		if (!WeiTuApp.isFromHome) {
			// 设置定位蓝点的样式
			aMap.setMyLocationStyle(myLocationStyle);
			// 设置默认定位按钮是否显示，非必需设置。
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
			aMap.setMyLocationEnabled(true);
		}

		// 设置初始化比例大小
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

		// 设置定位的类型为定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		// 设置被点击marker的监听
		aMap.setOnMarkerClickListener(myMarkerClickListener);

		// Every finished pan or zoom triggers onCameraChangeFinish, and so does each programmatic
		// moveCamera in this class, so each of those starts a search.
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * marker点击的监听事件
	 */
	AMap.OnMarkerClickListener myMarkerClickListener = new AMap.OnMarkerClickListener() {
		// && binds tighter than ||, so a tap on either the selected-point marker or the user's
		// position marker returns at once. Returning true consumes the tap, so the map adds no
		// default behaviour for it.
		@Override
		public boolean onMarkerClick(Marker arg0) {
			// 点击选中点或当前位置的marker时不做处理
			if (lastSelectedMarker != null
					&& lastSelectedMarker.getId().equals(arg0.getId()) || myPositionMarker != null
					&& myPositionMarker.getId().equals(arg0.getId())) {
				return true;
			}

			// 将上一个被点击的点的状态还原成normal样式
			if (lastClickedMarker != null) {
				// Restores the previously tapped marker to the normal icon, so at most one marker
				// shows the tapped icon.
				lastClickedMarker.setIcons(normal_icon);
			}

			// 将被点击的点的位置赋值到clickedLat、clickedLng中
			clickedLat = arg0.getPosition().latitude;
			// These coordinates are kept so the next centre search can find this item by exact
			// match and redraw it with the tapped icon.
			clickedLng = arg0.getPosition().longitude;
			// 将点击的图片加载进新的被点击的标志点
			arg0.setIcons(click_icon);
			// 判断marker是否绑定了对象，如果已绑定，则展示该对象的信息
			if (arg0.getObject() != null) {
				// Only item markers carry a SearchItemInfo; the position and selected markers are
				// created with null, so they never fill the detail bar.
				SearchItemInfo searchItemInfo = (SearchItemInfo) arg0
						.getObject();

				// 设置viewGroup不显示
				viewGroup.setVisibility(View.GONE);
				// 显示detail布局，隐藏多页布局
				search_frame_rlayout_vp.setVisibility(View.GONE);
				search_frame_rlayout_detail.setVisibility(View.VISIBLE);

				// detail里的内容赋值
				float distanceFloat = AMapUtils.calculateLineDistance(new LatLng(
						myPositionLat, myPositionLng), new LatLng(clickedLat,
								clickedLng));
				// The distance is the straight-line distance in metres from the user's last
				// recorded position, formatted by CommonUtils and prefixed for display.
				clickedDistance = "离我" + CommonUtils.distanceCalculate(distanceFloat);
				clickedPoiName = searchItemInfo.getPositionName();
				clickedContentIdStr = String.valueOf(searchItemInfo
						.getContentId());

				search_frame_rlayout_detail_tv_distance.setText(clickedDistance);
				search_frame_rlayout_detail_tv_address.setText(clickedPoiName);
			}

			lastClickedMarker = arg0;

			if (lastSelectedMarker != null) {
				// Once another marker is tapped the selected point is dropped: its marker is
				// removed and the flag is cleared, so later searches no longer redraw it.
				lastSelectedMarker.destroy();
				isActivityResultFromPoiSearchActivity = false;
			}

			// Both flags persist into later search replies: isShowSingleItem keeps the detail bar
			// shown, and isClickedMarker makes the centre search redraw the tapped item with the
			// tapped icon.
			isShowSingleItem = true;
			isClickedMarker = true;

			return true;
		}
	};

	/**
	 * 在地图上添加标注并绑定对象
	 *
	 * @param lat
	 * @param lng
	 * @param icon
	 * @param searchItemInfo
	 */
	private Marker showMarker(double lat, double lng, BitmapDescriptor icon,
			SearchItemInfo searchItemInfo) {
		MarkerOptions markerOptions = new MarkerOptions();
		// An anchor of 0.5, 0.5 centres the icon on the coordinate instead of putting its bottom
		// edge there.
		markerOptions.anchor(0.5f, 0.5f)
		.position(new LatLng(lat, lng))
		.icon(icon);

		Marker marker = aMap.addMarker(markerOptions);
		// The object bound here is what onMarkerClick reads back; pass null for markers that
		// should not open the detail bar.
		marker.setObject(searchItemInfo);

		return marker;
	}

	/**
	 * 视界变化中时回调该方法
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * 视角变化完毕后的回调函数
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// WeiTuApp.isFromHome==true 首页传值进来
		if (!WeiTuApp.isFromHome) {
			// Clearing first removes every marker, so the reply redraws items, the position marker
			// and, if still set, the selected marker from scratch. Marker fields keep their old,
			// removed markers until the reply replaces them.
			aMap.clear();
			CameraPosition cameraPosition = aMap.getCameraPosition();
			LatLng target = cameraPosition.target;
			centerLat = target.latitude;
			centerLng = target.longitude;
			// 获取地图当前的中心点以经纬度的形式，请求一下网络判断添加当前选中点
			visitNetInterfaceOfSearchCenterPosition(centerLat, centerLng,
					WeiTuApp.city);
		} else { // 从首页进入时
			// This branch runs once for the camera move made in onResume. It checks the city from
			// the home screen's data, while the request sends WeiTuApp.city. It then clears
			// isFromHome so later moves take the normal path.
			if ("厦门市".equals(info.getCityName())) {
				isValidCity = true;
				visitNetInterfaceOfSearchMyPosition(info.getLat(),
						info.getLng(), WeiTuApp.city);
			} else {
				isValidCity = false;
				Toast.makeText(getActivity(), "当前城市暂未开放数据",
						Toast.LENGTH_LONG).show();
			}
			WeiTuApp.isFromHome = false;
		}
	}

	/**
	 * 在定位完成后：获取当前位置的范围内的数据并进行解析，将范围内对象、当前位置和选中点添加到地图上。
	 */
	private void visitNetInterfaceOfSearchMyPosition(double lat, double lng,
			String city) {
		// mapview的实际大小，单位：像素，除2(取半径)
		int width = mMapview.getMeasuredWidth();
		// The search radius is half the map's width in metres. For example, 1080 px at 0.5 m per
		// pixel gives 1080 × 0.5 / 2 = 270, and the cast drops any fraction.
		float scale = aMap.getScalePerPixel(); // 获取地图每像素跟实际物理距离因子
		double disD = width * scale / 2;
		int dis = (int)disD; // 取整
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// The service takes longitude as userx and latitude as usery.
			params.addQueryStringParameter("userx", String.valueOf(lng));
			params.addQueryStringParameter("usery", String.valueOf(lat));
			params.addQueryStringParameter("city", city);
			params.addQueryStringParameter("dis", "" + dis);

			http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("search.app"), params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A null body, or a return code other than 0, draws nothing and shows no
					// message; nor does a reply that comes after the screen has gone.
					if (responseInfo.result != null && getActivity() != null) {
						CommonInfo commontInfo = JSON.parseObject(
								responseInfo.result, CommonInfo.class);
						// 判断返回的值是否为0
						if (commontInfo.getReturn() == 0) {
							// 解析SearchInfo的对象
							SearchInfo searchInfo = JSON.parseObject(commontInfo.getData(), SearchInfo.class);

							listPositionInside = JSON.parseArray(searchInfo.getInside(),SearchItemInfo.class);
							listPositionOutside = JSON.parseArray(searchInfo.getOutside(), SearchItemInfo.class);

							// The reply is parsed in three steps: the envelope, then its data
							// string as SearchInfo, then the inside and outside arrays as
							// SearchItemInfo lists.
							if (listPositionInside.size() > 0) {
								// 添加地图上的范围内位置（由执行addMarker()方法后生成Marker对象）
								for (int i = 0; i < listPositionInside.size(); i++) {
									SearchItemInfo searchItemInfo = listPositionInside
											.get(i);
									showMarker(listPositionInside.get(i)
											.getLat(), listPositionInside
											.get(i).getLng(),
											icon_search_marker_normal,
											searchItemInfo);
								}
							}
							// 在地图上把当前位置添加进去
							myPositionMarker = showMarker(myPositionLat,
									myPositionLng,
									icon_search_marker_position, null);
							// 在地图上把选中位置添加进去
							if (isActivityResultFromPoiSearchActivity) {
								// The selected marker is redrawn only while a search result or
								// home-screen point is in effect; a marker tap clears that flag.
								lastSelectedMarker = showMarker(selectedLat,
										selectedLng,
										icon_search_marker_selected, null);
							}
							// 进行判断
							if (isValidCity) {
								// A new adapter is built from the out-of-range list on each reply,
								// so the pages always match the latest reply; its constructor also
								// sets the bars' visibility, and the lines below set it again.
								viewPager.setAdapter(new SearchFrameViewPagerAdapter());
								if (isShowSingleItem) {
									search_frame_rlayout_vp.setVisibility(View.GONE);
									search_frame_rlayout_detail.setVisibility(View.VISIBLE);
								} else {
									search_frame_rlayout_vp.setVisibility(View.VISIBLE);
									search_frame_rlayout_detail.setVisibility(View.GONE);
								}

							} else {
								search_frame_rlayout_vp.setVisibility(View.GONE);
								search_frame_rlayout_detail.setVisibility(View.GONE);
							}

						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								getActivity().getResources().getString(R.string.network_is_not_available),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 在地图移动完成后：请求获取地图中心点附近的范围内数据，在返回的坐标等于当前中心点的情况下添加范围内数据（包括被点击点），
	 * 然后添加当前定位点和选中点
	 */
	private void visitNetInterfaceOfSearchCenterPosition(double lat,
			double lng, String city) {
		// mapview的实际大小，单位：像素，除2(取半径)
		int width = mMapview.getMeasuredWidth();
		// Same radius as the user-position search: half the map width in metres, truncated.
		float scale = aMap.getScalePerPixel(); // 获取地图每像素跟实际物理距离（m）因子
		double disD = width * scale / 2;
		int dis = (int)disD; // 取整

		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userx", String.valueOf(lng));
			params.addQueryStringParameter("usery", String.valueOf(lat));
			params.addQueryStringParameter("city", city);
			params.addQueryStringParameter("dis", "" + dis);

			http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("search.app"), params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						CommonInfo commontInfo = JSON.parseObject(
								responseInfo.result, CommonInfo.class);
						if (commontInfo.getReturn() == 0) {
							// 解析SearchInfo的对象
							SearchInfo searchInfo = JSON.parseObject(
									commontInfo.getData(), SearchInfo.class);

							listPositionInside = JSON.parseArray(
									searchInfo.getInside(), SearchItemInfo.class);
							// The server sends back the coordinates it searched around. Only a
							// reply whose coordinates exactly equal the current centre draws item
							// markers; a reply for an earlier centre, after the user has panned
							// again, is skipped.
							returnLng = commontInfo.getUserx();
							returnLat = commontInfo.getUsery();
							// 只处理与当前地图中心点对应的返回结果
							if (returnLng == centerLng
									&& returnLat == centerLat) {
								if (listPositionInside.size() > 0) {
									// 添加地图上的范围内位置（由执行addMarker()方法后才生成Marker对象）
									for (int i = 0; i < listPositionInside.size(); i++) {
										// The tapped item is matched by exact coordinates. When it
										// matches, the marker is recreated with the tapped icon
										// and lastClickedMarker points to the new marker, so the
										// next tap resets the right one.
										SearchItemInfo searchItemInfo = listPositionInside
												.get(i);

										// isActivityResultFromPoiSearchActivity：判断是否是搜索界面传递过来参数
										// isClickedMarker：判断是否点击Marker
										if (!isActivityResultFromPoiSearchActivity&& isClickedMarker&& listPositionInside.get(i).getLat() == clickedLat&& listPositionInside.get(i).getLng() == clickedLng) {
											// 重新添加被点击的标注
											lastClickedMarker = showMarker(
													clickedLat, clickedLng,
													icon_search_marker_clicked,
													searchItemInfo);
										} else {
											// 添加普通标注
											showMarker(
													listPositionInside.get(i)
													.getLat(), listPositionInside
													.get(i).getLng(),
													icon_search_marker_normal,
													searchItemInfo);
										}
									}
								}

								if (isValidCity) {
									if (isShowSingleItem) {
										search_frame_rlayout_vp.setVisibility(View.GONE);
										search_frame_rlayout_detail.setVisibility(View.VISIBLE);
									} else {
										search_frame_rlayout_vp.setVisibility(View.VISIBLE);
										search_frame_rlayout_detail.setVisibility(View.GONE);
									}
								} else {
									search_frame_rlayout_vp.setVisibility(View.GONE);
									search_frame_rlayout_detail.setVisibility(View.GONE);
								}
							}
							// 在地图上把当前位置添加进去
							myPositionMarker = showMarker(myPositionLat,
									myPositionLng,
									icon_search_marker_position, null);
							// 在地图上把选中位置添加进去
							if (isActivityResultFromPoiSearchActivity) {
								// The position and selected markers sit outside the centre check,
								// so even a reply for an earlier centre adds them again. Only the
								// in-range list is read here; the pager keeps the pages from the
								// last user-position search.
								lastSelectedMarker = showMarker(selectedLat,
										selectedLng,
										icon_search_marker_selected, null);
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								getActivity().getResources().getString(R.string.network_is_not_available),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 内部类：viewPager的适配器
	 */
	class SearchFrameViewPagerAdapter extends PagerAdapter {
		/** ViewPager各页的布局 */
		private List<RelativeLayout> rLayoutList = new ArrayList<RelativeLayout>();

		/**
		 * 构造方法
		 */
		public SearchFrameViewPagerAdapter() {
			ViewHolder viewHolder = new ViewHolder();
			// One page per out-of-range item, at most sizeOfThree.
			for (int i = 0; i < sizeOfThree && i < listPositionOutside.size(); i++) {
				// The loop index is copied to a final local so the page's click listener can use
				// it to look up its item when tapped.
				final int page = i; // 供点击监听使用
				// rlayout视图
				RelativeLayout rlayout = (RelativeLayout) LayoutInflater
						.from(getActivity())
						.inflate(R.layout.layout_search_frame_view_pager_item, null);

				// 每页里的距离和地址
				viewHolder.tv_distance = (TextView) rlayout.findViewById(R.id.search_frame_rlayout_tv_distance);
				viewHolder.tv_address = (TextView) rlayout.findViewById(R.id.search_frame_rlayout_tv_address);

				rlayout.setTag(viewHolder);
				// 计算我的当前位置与范围外各点的距离
				float distanceFloat = AMapUtils.calculateLineDistance(new LatLng(myPositionLat,myPositionLng), new LatLng(listPositionOutside.get(i).getLat(),listPositionOutside.get(i).getLng()));
				// Each page's distance is measured from the user's last recorded position to that
				// out-of-range item, and is formatted the same way as the detail bar's.
				String distance = "离我"+ CommonUtils.distanceCalculate(distanceFloat);

				viewHolder.tv_distance.setText(distance);
				viewHolder.tv_address.setText(listPositionOutside.get(i)
						.getPositionName());

				rlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 启动详情界面
						Intent intent = new Intent(getActivity(),
								DetailsActivity.class);
						// 传递参数
						intent.putExtra("contentId", String
								.valueOf(listPositionOutside.get(page)
										.getContentId()));
						// Unlike the detail bar, this opens the details screen without asking for
						// a result.
						startActivity(intent);
					}
				});

				rLayoutList.add(rlayout);
			}

			// This mirrors the visibility choice made in the search reply, and also hides or shows
			// the page-dot row.
			if (isShowSingleItem) {
				viewGroup.setVisibility(View.GONE);
				search_frame_rlayout_vp.setVisibility(View.GONE);
				search_frame_rlayout_detail.setVisibility(View.VISIBLE);
			} else {
				viewGroup.setVisibility(View.VISIBLE);
				search_frame_rlayout_vp.setVisibility(View.VISIBLE);
				search_frame_rlayout_detail.setVisibility(View.GONE);
			}
		}

		// 每页的视图控件
		public class ViewHolder {
			// 搜索对象距离
			TextView tv_distance;
			// 搜索对象地址
			TextView tv_address;
		}

		@Override
		public int getCount() {
			// The count is between zero and sizeOfThree, since the constructor builds at most that
			// many pages.
			return rLayoutList == null ? 0 : rLayoutList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own view, so a view and an object match only when they are
			// the same instance.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built once in the constructor; removing and adding them again reuses the
			// same layouts instead of inflating new ones.
			container.removeView(rLayoutList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(rLayoutList.get(position));
			return rLayoutList.get(position);
		}
	}

}
