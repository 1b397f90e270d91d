/*
 * Lets the user pick a place on an AMap map and hands it back to the calling activity through
 * setResult. The first good location fix centres the map and starts a nearby POI search with a
 * 1000 m radius, six results per page, which fills the XListView. Map taps, the locate button, a
 * result for request 101 and a pick in the keyword popup each restart that search around a new
 * centre kept in latLast/lngLast. The field query is shared by every search, and onPoiSearched
 * keeps only replies whose query equals it, so a newer search makes replies to older ones be
 * ignored. On confirm, the chosen POI gets a type code from its type description and a zone name
 * from whichever of four invisible polygons contains it.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.XListView;
import com.alvivio.weitu.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectPositionActivity extends Activity implements LocationSource,
		AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnMapClickListener,
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Gates the first successful fix: only that fix zooms the camera and starts the first nearby
	 * search.
	 */
	private boolean isFirst = true;
	private AMap aMap;
	private MapView mMapview;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAmapLocationManager;
	/**
	 * City code from the latest fix; it stays empty until a fix arrives, and every PoiSearch.Query
	 * is built with it.
	 */
	private String cityCode = "";
	private XListView list_poi;
	/**
	 * Zero-based page of the nearby list; onLoadMore asks for the next page only while it is below
	 * totalPage - 1.
	 */
	private int currentPage = 0;
	private int totalPage = 0;
	private PoiSearch.Query query;
	/**
	 * Rows of PoiAdapter. A first-page reply replaces this reference with the result's own list,
	 * while a load-more reply appends to it.
	 */
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
	private PoiAdapter adapter;
	/**
	 * The single marker on the map; each placement removes the previous one first, so at most one
	 * is shown.
	 */
	private Marker mark;
	private BitmapDescriptor icon_mark;
	private TextView head_poiname;
	private TextView head_poiaddress;
	/**
	 * Latest fix; the locate button moves the camera here. It is 0.00 until a fix arrives.
	 */
	private double lat = 0.00;
	private double lng = 0.00;
	/**
	 * Tells onPoiSearched whether a reply is appended (true) or replaces the list (false).
	 */
	private boolean isLoadMore = false;
	/**
	 * Latest fix, copied into latLast when the locate button is pressed.
	 */
	private double latLocation = 0.00;
	private double lngLocation = 0.00;
	/**
	 * Centre of the current nearby search; onLoadMore and the handler reuse it so later pages come
	 * from the same point.
	 */
	private double latLast = 0.00;
	private double lngLast = 0.00;
	private boolean isAddFootView = false;
	private TextView layout_2_tvaddress;
	private String addressInfo = "";
	/**
	 * Selects the visible panel: 2 makes back return to layout_1, 1 makes back close the activity.
	 */
	private int whichLayout = 1;
	/**
	 * Coordinates that are sent back; set by a tap on the nearby list or on confirm, and
	 * btn_creataddress sends whatever they last held.
	 */
	private double latFinal = 0.00D;
	private double lngFinal = 0.00D;
	private View headview;
	private EditText pop_et;
	private ListView pop_listview;
	/**
	 * Rows of the popup's keyword results, handled like pois: page 0 replaces the reference and
	 * later pages append.
	 */
	private ArrayList<PoiItem> pop_pois = new ArrayList<PoiItem>();
	private PopAdapter adapterPop;
	/**
	 * Zero-based page of the popup results, bounded by totalPagePop from the last accepted reply.
	 */
	private int currentPagePop = 0;
	private int totalPagePop = 0;
	private boolean isLoadMorePop = false;
	private TextView tv_loading;
	private ImageButton btn_location;
	private EditText et_mingcheng;
	// 鼓浪屿
	private Polygon polygonOfGulangyu;
	// 厦门大学
	private Polygon polygonOfXiada;
	// 曾厝垵
	private Polygon polygonOfZengcuoan;
	// 中山路步行街
	private Polygon polygonOfZhongshanlu;

	/**
	 * When the system recreates this activity with saved state, SplashActivity is started with
	 * CLEAR_TOP and finish() is called; the rest of the method still runs because finish() does
	 * not return early.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.selectpositionactivity_layout);
		initView();
		initMap(savedInstanceState);

	}

	private View btn_back, btn_sure, layout_1, layout_2, btn_creataddress;
	private Button btn_search;
	// 是否查询了，自动查
	private boolean isFromPoiSearch = false;
	private TextView tv_typeShow;
	private View chooseType;
	private String type = "";
	private PoiItem poiItem;
	private PoiItem poiItemRegeoCode;

	/**
	 * Looks up and wires the first panel's views and the nearby list, then sets up the second
	 * panel.
	 */
	private void initView() {
		tv_typeShow = (TextView) findViewById(R.id.tv_typeShow);
		chooseType = findViewById(R.id.chooseType);
		chooseType.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		popupAnchor = (TextView) findViewById(R.id.tv_hehe);
		btn_sure = findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		layout_1 = findViewById(R.id.layout_1);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_location = (ImageButton) findViewById(R.id.search_location);
		btn_location.setOnClickListener(this);
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		list_poi = (XListView) findViewById(R.id.list_poi);
		adapter = new PoiAdapter();
		// The header row is inflated and its two text views kept, but it is added and removed at
		// once, so it never shows in the list.
		headview = getLayoutInflater().inflate(R.layout.poi_item, null);
		head_poiname = (TextView) headview.findViewById(R.id.poi_name);
		head_poiaddress = (TextView) headview.findViewById(R.id.poi_address);
		list_poi.setAdapter(adapter);
		list_poi.addHeaderView(headview);
		list_poi.removeHeaderView(headview);
		// Only pull-to-load-more is enabled; pull-to-refresh stays off, so onRefresh can stay
		// empty.
		list_poi.setPullLoadEnable(true);
		list_poi.setPullRefreshEnable(false);
		list_poi.setXListViewListener(this);
		list_poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Selects a nearby row, moves the marker and camera there, and stores its coordinates
			// as the ones to return.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Log.e("我是谁", ""+position);
				// The row position is offset by one: position 1 selects pois[0].
				adapter.selectedItem = position-1;
				latFinal = pois.get(adapter.selectedItem).getLatLonPoint()
						.getLatitude();
				lngFinal = pois.get(adapter.selectedItem).getLatLonPoint()
						.getLongitude();
				// Redraws every row so the tick moves to the new selectedItem.
				adapter.notifyDataSetInvalidated();
				String poiId = pois.get(adapter.selectedItem).getPoiId();
				Log.e("poiId----", "" + poiId);
				if (mark != null) {
					mark.remove();
				}
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions
						.icon(icon_mark)
						.position(new LatLng(latFinal, lngFinal));
				mark = aMap.addMarker(markerOptions);

				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(new LatLng(latFinal, lngFinal)));

			}
		});
		initView_layout2();
	}

	/**
	 * Wires the second panel, whose create button returns the name typed in et_mingcheng with
	 * latFinal/lngFinal.
	 */
	private void initView_layout2() {
		layout_2 = findViewById(R.id.layout_2);
		View btn_back_2 = findViewById(R.id.btn_back_2);
		btn_back_2.setOnClickListener(this);
		btn_creataddress = findViewById(R.id.btn_creataddress);
		btn_creataddress.setOnClickListener(this);
		layout_2_tvaddress = (TextView) findViewById(R.id.layout_2_tvaddress);
		et_mingcheng = (EditText) findViewById(R.id.et_mingcheng);
	}

	private void initMap(Bundle savedInstanceState) {
		// One marker icon, reused by every marker this screen places.
		icon_mark = BitmapDescriptorFactory.fromResource(R.drawable.cao_ni_mei);
		mMapview = (MapView) findViewById(R.id.mapview);
		// MapView needs the activity lifecycle passed on: onCreate here, then onResume, onPause
		// and onDestroy in the matching callbacks.
		mMapview.onCreate(savedInstanceState);
		// Registering this activity as the location source makes the map call activate and
		// deactivate, which start and stop location updates.
		if (aMap == null) {
			aMap = mMapview.getMap();
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.getUiSettings().setCompassEnabled(true);
			aMap.getUiSettings().setScaleControlsEnabled(false);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

			aMap.setOnMapClickListener(SelectPositionActivity.this);
			// This later call leaves the built-in locate button hidden; the search_location button
			// re-centres the map instead.
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			// Colour 0x0000 has alpha zero, so fill and stroke are invisible; the polygons serve
			// only the contains() checks made on confirm.
			polygonOfXiada = aMap.addPolygon(new PolygonOptions()
					.addAll(createPolygonOfXiada()).fillColor(0x0000)
					.strokeColor(0x0000).strokeWidth(3));
			polygonOfZengcuoan = aMap.addPolygon(new PolygonOptions()
					.addAll(createPolygonOfZengcuoan()).fillColor(0x0000)
					.strokeColor(0x0000).strokeWidth(3));
			polygonOfGulangyu = aMap.addPolygon(new PolygonOptions()
					.addAll(createPolygonOfGulangyu()).fillColor(0x0000)
					.strokeColor(0x0000).strokeWidth(3));
			polygonOfZhongshanlu = aMap.addPolygon(new PolygonOptions()
					.addAll(createPolygonOfZhongshanlu()).fillColor(0x0000)
					.strokeColor(0x0000).strokeWidth(3));
		}
	}

	// 鼓浪屿
	private List<LatLng> createPolygonOfGulangyu() {
		// Vertices as latitude, longitude; the first point is repeated at the end to close the
		// ring.
		return Arrays.asList(new LatLng(24.45429878,
				118.06706429), new LatLng(24.44175813,
				118.0791235), new LatLng(24.43792928,
				118.07508945), new LatLng(24.43585852,
				118.07161331), new LatLng(24.43792928,
				118.06324482), new LatLng(24.44203162,
				118.05612087), new LatLng(24.45172043,
				118.05753708), new LatLng(24.45429878,
				118.06706429));
	}

	// 曾厝垵
	private List<LatLng> createPolygonOfZengcuoan() {
		// Three of these vertices are shared with the Xiada ring, so the two areas border each
		// other; confirm tests this polygon before Xiada, so a point both contain gets this zone.
		return Arrays.asList(new LatLng(24.42222193,
				118.13826084), new LatLng(24.43839812,
				118.12600851), new LatLng(24.43968744,
				118.11555862), new LatLng(24.43564363,
				118.11051607), new LatLng(24.42653969,
				118.10927153), new LatLng(24.42245639,
				118.12414169), new LatLng(24.42120597,
				118.13688755));
	}

	// 厦门大学
	private List<LatLng> createPolygonOfXiada() {
		// Closed ring that shares its first three vertices with the Zengcuoan polygon.
		return Arrays.asList(new LatLng(24.43968744,
				118.11555862), new LatLng(24.43564363,
				118.11051607), new LatLng(24.42653969,
				118.10927153), new LatLng(24.43247881,
				118.0890584), new LatLng(24.44351624,
				118.09513092), new LatLng(24.43968744,
				118.11555862));
	}

	// 中山路步行街
	private List<LatLng> createPolygonOfZhongshanlu() {
		// Closed ring of four distinct vertices; the first point repeats at the end.
		return Arrays.asList(new LatLng(24.4575607,
				118.08375835), new LatLng(24.45382999,
				118.08845758), new LatLng(24.44496178,
				118.08051825), new LatLng(24.45373233,
				118.07330847), new LatLng(24.4575607,
				118.08375835));
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is stored before the manager check, so a second activate only swaps the
		// listener. Updates are asked from the "lbs" provider at 5000 ms and 10 m as the minimum
		// time and distance.
		mListener = listener;
		if (mAmapLocationManager == null) {
			mAmapLocationManager = LocationManagerProxy
					.getInstance(SelectPositionActivity.this);
			mAmapLocationManager.requestLocationData(
					"lbs", 5000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// A null listener makes onLocationChanged drop any late fix; destroying and nulling the
		// manager makes the next activate build a new one.
		mListener = null;
		if (mAmapLocationManager != null) {
			mAmapLocationManager.removeUpdates(this);
			mAmapLocationManager.destory();
		}
		mAmapLocationManager = null;
	}

	/**
	 * The android.location callbacks stay empty; fixes arrive through the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is used only while a listener is set and the error code is 0; it updates the blue
		// dot, city code and both stored positions.
		if (mListener != null && amapLocation != null) {
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				cityCode = amapLocation.getCityCode();
				lat = amapLocation.getLatitude();
				lng = amapLocation.getLongitude();
				latLocation = amapLocation.getLatitude();
				lngLocation = amapLocation.getLongitude();
				// Only the first fix centres the search, so later fixes do not move the list away
				// from a point the user chose.
				if (isFirst) {
					latLast = amapLocation.getLatitude();
					lngLast = amapLocation.getLongitude();

					// Zoom level 15 is applied once; later camera moves change only the centre.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
					// Empty keyword and type with a circular bound turn this into a nearby search:
					// six per page, within 1000 m of latLast/lngLast.
					query = new PoiSearch.Query("", "", cityCode);
					query.setPageSize(6);
					query.setPageNum(currentPage);
					PoiSearch poiSearch = new PoiSearch(
							SelectPositionActivity.this, query);
					poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
							latLast, lngLast), 1000));
					poiSearch.setOnPoiSearchListener(SelectPositionActivity.this);
					poiSearch.searchPOIAsyn();
					isFirst = false;
				}
			}
		}
	}

	/**
	 * Resumes the map view and Umeng session tracking.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapview.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng---
		MobclickAgent.onPause(this);
		mMapview.onPause();
		// Stopping updates here means no fix is processed while the screen is paused.
		deactivate();

	}

	/**
	 * Releases the map view along with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapview.onDestroy();
	}

	/**
	 * Detail searches are never started here, so this stays empty.
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * Handles replies for the nearby list; code 0 is success, and any other code leaves the list
	 * as it was.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int code) {
		
		if (code == 0) {
			if (result != null && result.getQuery() != null) {
				// Compares with the latest query, so a reply to an older nearby search, or a query
				// replaced by the popup, is ignored.
				if (result.getQuery().equals(query)) {
					// Stops the XListView load indicators before the list changes.
					onLoad();
					totalPage = result.getPageCount();
					Log.e("总页数", "----" + totalPage);
					// A single page or none means there is nothing more to pull, e.g.
					// getPageCount() of 1 turns load-more off.
					if (totalPage <= 1) {
						list_poi.setPullLoadEnable(false);
					}
					// Load-more replies append to the current rows, keeping the selection.
					if (isLoadMore) {// 加载更多
						isLoadMore = false;
						pois.addAll(result.getPois());
						adapter.notifyDataSetChanged();
					} else {// 初始化
						// The new page 0 replaces the old list; an empty result also disables
						// load-more and shows a toast.
						pois.clear();
						pois = result.getPois();
						if (pois.size() == 0) {
							list_poi.setPullLoadEnable(false);
							Toast.makeText(SelectPositionActivity.this,
									"该地点未找到相关信息", Toast.LENGTH_SHORT).show();
						}
						// Page 0 always starts with its first row selected, and setting the
						// adapter again redraws the list from that new list.
						adapter.selectedItem = 0;
						list_poi.setAdapter(adapter);
					}
				}
			}
		}
	}

	/**
	 * A tap moves the search centre to the tapped point, resets paging and the stored address
	 * data, and starts page 0 of a nearby search there.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		Log.e("点击了地图了", "");
		latLast = latLng.latitude;
		lngLast = latLng.longitude;
		currentPage = 0;
		totalPage = 0;
		if (mark != null) {
			mark.remove();
		}
		isLoadMore = false;
		addressInfo = "";
		poiItemRegeoCode = null;
		MarkerOptions markerOptions = new MarkerOptions();
		// Anchor (0.5, 1) puts the marker's bottom centre on the tapped point.
		markerOptions.icon(icon_mark).position(latLng).anchor(0.5f, 1f);
		mark = aMap.addMarker(markerOptions);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		// Same nearby query as on the first fix, but centred on the tap; load-more is turned back
		// on afterwards, since an earlier short result may have turned it off.
		query = new PoiSearch.Query("", "", cityCode);
		query.setPageSize(6);
		query.setPageNum(currentPage);
		PoiSearch poiSearch = new PoiSearch(SelectPositionActivity.this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLast, lngLast),
				1000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
		list_poi.setPullLoadEnable(true);

	}

	private String city = "";

	/**
	 * Dispatches taps for both panels and the type chooser.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_search:
			popShow();
			break;
		// Returns from the second panel to the first.
		case R.id.btn_back_2:
			layout_2.setVisibility(View.GONE);
			layout_1.setVisibility(View.VISIBLE);
			whichLayout = 1;
			break;
		// Confirms the selected nearby POI; it needs a non-empty pois and reads the row at
		// adapter.selectedItem.
		case R.id.btn_sure:
			if (pois != null && pois.size() > 0) {

				latFinal = pois.get(adapter.selectedItem).getLatLonPoint()
						.getLatitude();
				lngFinal = pois.get(adapter.selectedItem).getLatLonPoint()
						.getLongitude();

				// The type code comes from the prefix of the POI's type description, e.g. a
				// description starting with "餐饮" gives "41"; a null or unmatched description gives
				// "96".
				String typeDes = pois.get(adapter.selectedItem).getTypeDes();
				city = pois.get(adapter.selectedItem).getCityName();
				if (typeDes != null) {
					if (typeDes.startsWith("体育")) {// 体育
						type = "86";
					} else if (typeDes.startsWith("住宿")) {// 住宿
						type = "84";
					} else if (typeDes.startsWith("购物")) {
						type = "85";
					} else if (typeDes.startsWith("餐饮")) {
						type = "41";
					} else if (typeDes.startsWith("风景")) {
						type = "42";
					} else {
						type = "96";
					}
				} else {
					type = "96";
				}
				// Zone is the first polygon that contains the point, tested in the order Gulangyu,
				// Zengcuoan, Xiada, Zhongshanlu; a point in none stays "其他".
				LatLng latLng = new LatLng(latFinal, lngFinal);
				String zone = "其他";
				if (polygonOfGulangyu.contains(latLng)) {
					zone = "鼓浪屿";
				} else if (polygonOfZengcuoan.contains(latLng)) {
					zone = "曾厝垵";
				} else if (polygonOfXiada.contains(latLng)) {
					zone = "厦门大学";
				} else if (polygonOfZhongshanlu.contains(latLng)) {
					zone = "中山路";
				}
				Log.e("你在哪里呢", "" + zone);
				// Coordinates travel as strings built with String.valueOf, next to the POI id,
				// title, snippet, city, type and zone.
				Intent data_sure = new Intent();
				data_sure.putExtra("lat", String.valueOf(latFinal));
				data_sure.putExtra("lng", String.valueOf(lngFinal));
				data_sure.putExtra("type", type);
				data_sure.putExtra("poiId", pois.get(adapter.selectedItem)
						.getPoiId());
				data_sure.putExtra("address", pois.get(adapter.selectedItem)
						.getTitle());
				data_sure.putExtra("snippet", pois.get(adapter.selectedItem)
						.getSnippet());
				data_sure.putExtra("city", city);
				data_sure.putExtra("zone", zone);
				// Result code 987 is also used by btn_creataddress, so both replies reach the
				// caller under the same code.
				setResult(987, data_sure);
				finish();
			} else {
				Toast.makeText(SelectPositionActivity.this, "请选取位置信息",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		// Re-centres on the latest fix and restarts page 0 of the nearby search there; before any
		// fix both positions are still 0.00.
		case R.id.search_location:
			isLoadMore = false;
			latLast = latLocation;
			lngLast = lngLocation;
			addressInfo = "";
			// The camera goes to lat/lng while the search uses latLocation/lngLocation; each
			// successful fix sets both pairs to the same values.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat,
					lng)));
			query = new PoiSearch.Query("", "", cityCode);
			query.setPageSize(6);
			currentPage = 0;
			query.setPageNum(currentPage);
			PoiSearch poiSearch = new PoiSearch(SelectPositionActivity.this,
					query);
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLast,
					lngLast), 1000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
			list_poi.setPullLoadEnable(true);
			break;
		// Returns the current latFinal/lngFinal with the typed name, the current type and num "1",
		// without needing a selected POI.
		case R.id.btn_creataddress:
			Intent data = new Intent();
			// lat lng address type num
			data.putExtra("lat", String.valueOf(latFinal));
			data.putExtra("lng", String.valueOf(lngFinal));
			data.putExtra("address", et_mingcheng.getText().toString().trim());
			data.putExtra("type", type);
			data.putExtra("num", "1");

			setResult(987, data);
			finish();
			break;
		// Opens the type chooser; onActivityResult reads its reply when request 501 comes back
		// with result 502.
		case R.id.chooseType:
			Intent intent = new Intent(this, ChooseTypeActivity.class);
			startActivityForResult(intent, 501);
			break;
		default:
			break;
		}

	}

	private String num = "0";
	private PopupWindow popupWindow;
	private InputMethodManager imm;
	private View footview;
	/**
	 * True while the popup footer marks a page request in flight.
	 */
	private boolean isFootPop = false;

	/**
	 * Message 1 reruns the nearby search for currentPage around latLast/lngLast; popShow also
	 * posts a Runnable through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				query = new PoiSearch.Query("", "", cityCode);
				query.setPageSize(6);
				query.setPageNum(currentPage);
				PoiSearch poiSearch = new PoiSearch(
						SelectPositionActivity.this, query);
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLast,
						lngLast), 1000));
				poiSearch.setOnPoiSearchListener(SelectPositionActivity.this);
				poiSearch.searchPOIAsyn();
				list_poi.setPullLoadEnable(true);
				break;
			default:
				break;
			}
		};
	};

	private TextView popupAnchor;
	/**
	 * Consumes back key-down: panel 2 returns to panel 1, and panel 1 closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (whichLayout == 2) {
				layout_2.setVisibility(View.GONE);
				layout_1.setVisibility(View.VISIBLE);
				whichLayout = 1;
			} else if (whichLayout == 1) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new keyword-search popup on each call: a text box whose edits start searches of 15
	 * results per page, a list that pages on scroll, and item taps that turn a pick into a nearby
	 * search on the main list.
	 */
	private void popShow() {
		isFootPop = false;
		adapterPop = new PopAdapter();
		footview = getLayoutInflater().inflate(R.layout.poisearch_footview,
				null);
		View pop_layout = getLayoutInflater().inflate(R.layout.pop_searchpoi,
				null);
		tv_loading = (TextView) pop_layout.findViewById(R.id.tv_loading);
		pop_listview = (ListView) pop_layout.findViewById(R.id.pop_listview);
		// Adding the footer before setAdapter and removing it at once lets addFooterView be called
		// later for paging, since ListView before API 19 accepts footers added after setAdapter
		// only if one existed when it was set.
		pop_listview.addFooterView(footview);
		pop_listview.setAdapter(adapterPop);
		pop_listview.removeFooterView(footview);
		// Pages the popup list when the user stops scrolling at the bottom.
		pop_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isLast = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isLast is set by onScroll once the last row is visible and cleared after a page
				// is asked for.
				if (isLast
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// isFootPop blocks a second page request while the footer shows a request in
					// flight. listenerPop removes the footer on any response. The page counter
					// moves only when a page is asked for.
					if (currentPagePop < totalPagePop - 1 && !isFootPop) {
						// E.g. totalPagePop 3: pages 1 and 2 are requested in turn, then the
						// condition fails and nothing more is asked.
						currentPagePop = currentPagePop + 1;
						pop_listview.addFooterView(footview);
						isFootPop = true;
						isLoadMorePop = true;
						// The popup reuses the shared query field, so a nearby reply still pending
						// is then ignored by onPoiSearched.
						query = new PoiSearch.Query(pop_et.getText().toString()
								.trim(), "", cityCode);
						query.setPageSize(15);
						query.setPageNum(currentPagePop);
						PoiSearch poiSearch = new PoiSearch(
								SelectPositionActivity.this, query);
						poiSearch.setOnPoiSearchListener(listenerPop);
						poiSearch.searchPOIAsyn();
						isLast = false;
					}
				}
			}

			// Flags the end of the list only when it has rows and the last one is visible.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLast = true;
				}
			}
		});
		pop_et = (EditText) pop_layout.findViewById(R.id.pop_et);
		pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Picking a keyword result centres the map on it and runs a nearby search with its
			// title as keyword, then closes the popup.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The loading footer comes after the results: a tap on it chooses nothing.
				if (position >= pop_pois.size()) {
					return;
				}
				isFromPoiSearch = true;
				// Results come before the footer, so the click position indexes pop_pois directly.
				poiItem = pop_pois.get(position);
				LatLonPoint latLonPoint = poiItem.getLatLonPoint();
				latLast = latLonPoint.getLatitude();
				lngLast = latLonPoint.getLongitude();
				if (mark != null) {
					mark.remove();
				}
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions
						.icon(icon_mark)
						.position(
								new LatLng(latLonPoint.getLatitude(),
										latLonPoint.getLongitude()));
				mark = aMap.addMarker(markerOptions);
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						latLast, lngLast)));
				// Paging is reset because the main list restarts from page 0 for the new query.
				currentPage = 0;
				totalPage = 0;
				// The title passes through CommonUtils.deleteSpecialChar before it becomes the
				// keyword; the bound is the 1000 m circle around the picked point.
				query = new PoiSearch.Query(CommonUtils.deleteSpecialChar(poiItem
						.getTitle()), "", cityCode);
				query.setPageSize(6);
				query.setPageNum(currentPage);
				PoiSearch poiSearch = new PoiSearch(
						SelectPositionActivity.this, query);
				poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000));
				poiSearch.setOnPoiSearchListener(SelectPositionActivity.this);
				poiSearch.searchPOIAsyn();
				list_poi.setPullLoadEnable(true);
				popupWindow.dismiss();
			}
		});
		View pop_back = pop_layout.findViewById(R.id.pop_back);
		pop_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		final View pop_layoutlistview = pop_layout
				.findViewById(R.id.pop_layoutlistview);
		// Full-screen and focusable, so the text box takes key input and the keyboard.
		popupWindow = new PopupWindow(pop_layout, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// A background drawable is set because on older Android a PopupWindow is dismissed by the
		// back key only when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAsDropDown(popupAnchor);
		popupWindow.update();
		// Posting with no delay runs the keyboard toggle after the popup has been shown.
		handler.postDelayed(new Runnable() {
			private InputMethodManager imm;

			@Override
			public void run() {
				// 得到InputMethodManager的实例
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
		// Returning false lets every touch reach the popup's views as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Each text change starts a new search; an empty or blank text only hides the result
		// panel.
		pop_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The result panel shows a loading text until the reply comes back.
				if (!"".equals(pop_et.getText().toString().trim())) {
					pop_layoutlistview.setVisibility(View.VISIBLE);
					pop_listview.setVisibility(View.GONE);
					tv_loading.setVisibility(View.VISIBLE);
					tv_loading.setText("努力加载中...");
					// Paging is reset so listenerPop treats the reply as page 0 and replaces the
					// list.
					currentPagePop = 0;
					totalPagePop = 0;
					isLoadMorePop = false;
					query = new PoiSearch.Query(pop_et.getText().toString()
							.trim(), "", cityCode);
					query.setPageSize(15);
					query.setPageNum(currentPagePop);
					PoiSearch poiSearch = new PoiSearch(
							SelectPositionActivity.this, query);
					poiSearch.setOnPoiSearchListener(listenerPop);
					poiSearch.searchPOIAsyn();

				} else {
					// Blank text hides the panel but sends no search, so earlier results stay in
					// pop_pois.
					pop_layoutlistview.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Receives the popup's keyword replies, both page 0 and later pages.
	 */
	PoiSearch.OnPoiSearchListener listenerPop = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			if (isFootPop) {
				pop_listview.removeFooterView(footview);
				isFootPop = false;
			}
			// A failed or null reply only clears the footer and changes nothing else.
			if (rCode == 0 && result != null) {
				if (result != null && result.getQuery() != null) {
					String queryString = result.getQuery().getQueryString();
					// Only a reply whose keyword equals the current trimmed text is used, e.g. a
					// reply for "a" that arrives after the text became "ab" is ignored.
					if (pop_et.getText().toString().trim().equals(queryString)) {
						totalPagePop = result.getPageCount();
						// Page 0 replaces the rows and shows "无结果..." when empty; later pages
						// append.
						if (currentPagePop == 0) {
							pop_pois.clear();
							adapterPop.notifyDataSetChanged();

							pop_pois = result.getPois();
							if (pop_pois.size() == 0) {
								tv_loading.setText("无结果...");
								tv_loading.setVisibility(View.VISIBLE);
							} else {
								tv_loading.setVisibility(View.GONE);
								pop_listview.setVisibility(View.VISIBLE);
							}
							// The same footer step as in popShow is repeated, because setAdapter
							// is called again here.
							pop_listview.addFooterView(footview);
							pop_listview.setAdapter(adapterPop);
							pop_listview.removeFooterView(footview);
						} else {
							// Appends the next page and shows the list.
							pop_pois.addAll(result.getPois());
							adapterPop.notifyDataSetChanged();
							pop_listview.setVisibility(View.VISIBLE);
						}

					}
				}
			}
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		}
	};

	/**
	 * Adapter for the nearby list; it inflates a new row on every call and returns null items and
	 * id 0, so clicks read pois directly.
	 */
	class PoiAdapter extends BaseAdapter {
		/**
		 * Index into pois of the ticked row; it is set by row taps and reset to 0 by each page-0
		 * reply.
		 */
		public int selectedItem = 0;

		@Override
		public int getCount() {
			return pois.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are not recycled: convertView is ignored and a row is inflated each time.
			View v = getLayoutInflater().inflate(
					R.layout.poiinfo_item_selectposition, null);
			ImageView img_sure = (ImageView) v.findViewById(R.id.img_sure);
			TextView tv_poiName = (TextView) v.findViewById(R.id.poi_name);
			TextView tv_poiAddress = (TextView) v
					.findViewById(R.id.poi_address);
			tv_poiAddress
					.setText(pois.get(position).getSnippet());
			TextView tv_distance = (TextView) v
					.findViewById(R.id.poi_distance);

			tv_poiName.setText(pois.get(position).getTitle());
			// A distance of zero or less is shown as "0m", otherwise the value with "m" appended.
			if (pois.get(position).getDistance() <= 0) {
				tv_distance.setText("0m");
			} else {
				tv_distance.setText(pois.get(position).getDistance() + "m");
			}
			tv_distance.setTextColor(getResources().getColor(
					R.color.color_poiaddress));

			// The selected row shows the tick and check colour instead of its distance; the others
			// show distance and normal colours.
			if (pois.size() > 0) {
				if (position == selectedItem) {
					tv_poiName.setTextColor(getResources().getColor(
							R.color.checkcolor));
					tv_poiAddress.setTextColor(getResources().getColor(
							R.color.checkcolor));
					img_sure.setVisibility(View.VISIBLE);
					tv_distance.setVisibility(View.GONE);

				} else {
					tv_distance.setVisibility(View.VISIBLE);
					img_sure.setVisibility(View.GONE);
					tv_poiName.setTextColor(getResources().getColor(
							R.color.color_poititle));
					tv_poiAddress.setTextColor(getResources().getColor(
							R.color.color_poiaddress));
				}
			}
			return v;
		}
	}

	/**
	 * Handles two replies: request 101 with result 102 carries a point as doubles, and request 501
	 * with result 502 carries a type code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (101 == requestCode) {
			if (102 == resultCode) {
				isLoadMore = false;
				// A missing extra gives 0.0; the marker, camera and page-0 nearby search then move
				// to the returned point.
				latLast = data.getDoubleExtra("lat", 0.0);
				lngLast = data.getDoubleExtra("lng", 0.0);
				if (mark != null) {
					mark.remove();
				}
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.icon(icon_mark).position(
						new LatLng(latLast, lngLast));
				mark = aMap.addMarker(markerOptions);
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						latLast, lngLast)));
				query = new PoiSearch.Query("", "", cityCode);
				query.setPageSize(6);
				currentPage = 0;
				query.setPageNum(currentPage);
				PoiSearch poiSearch = new PoiSearch(SelectPositionActivity.this,
						query);
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLast,
						lngLast), 1000));
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.searchPOIAsyn();
				list_poi.setPullLoadEnable(true);
			}
		} else if (requestCode == 501 && resultCode == 502) {
			// The label is picked by the code's suffix, e.g. a code ending in "42" shows "风景"; an
			// unmatched code leaves the label unchanged.
			type = data.getStringExtra("type");
			if (type.endsWith("42")) {
				tv_typeShow.setText("风景");
			} else if (type.endsWith("41")) {
				tv_typeShow.setText("餐饮");
			} else if (type.endsWith("86")) {
				tv_typeShow.setText("体育");
			} else if (type.endsWith("85")) {
				tv_typeShow.setText("购物");
			} else if (type.endsWith("84")) {
				tv_typeShow.setText("酒店");
			}
		}
	}

	/**
	 * Pull-to-refresh is disabled in initView, so this is left empty.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Called by XListView on pull-up; e.g. with totalPage 3 it asks for pages 1 and 2, and after
	 * that it turns load-more off.
	 */
	@Override
	public void onLoadMore() {
		if (currentPage < totalPage - 1) {
			currentPage = currentPage + 1;
			isLoadMore = true;
			// Same empty-keyword nearby query around latLast/lngLast, so pages keep the same
			// centre; isLoadMore makes onPoiSearched append the reply.
			query = new PoiSearch.Query("", "", cityCode);
			query.setPageSize(6);
			query.setPageNum(currentPage);
			PoiSearch poiSearch = new PoiSearch(SelectPositionActivity.this,
					query);
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLast,
					lngLast), 1000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		} else {
			list_poi.setPullLoadEnable(false);
		}
	}

	/**
	 * 停止刷新load
	 */
	private void onLoad() {
		// Called for each accepted nearby reply so both the load-more and refresh indicators stop.
		list_poi.stopLoadMore();
		list_poi.stopRefresh();
	}

	/**
	 * Adapter for the popup's keyword results; each row shows only title and snippet, inflated
	 * anew on every call.
	 */
	class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pop_pois.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.poi_item_poi, null);
			TextView tv_poiname = (TextView) v.findViewById(R.id.poi_name);
			TextView tv_distance = (TextView) v
					.findViewById(R.id.poi_distance);
			TextView tv_poiaddress = (TextView) v
					.findViewById(R.id.poi_address);
			String str_poiaddress = pop_pois.get(position).getSnippet();
			String str_poiname = pop_pois.get(position).getTitle();
			tv_poiname.setText(str_poiname);
			tv_poiaddress.setText(str_poiaddress);
			return v;
		}

	}
}
