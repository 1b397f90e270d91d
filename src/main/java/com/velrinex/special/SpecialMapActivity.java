/*
 * Shows a topic's places on an AMap map and lets the user browse them in a ViewPager under it. The
 * places arrive as a JSON array in the "info" intent extra. initData groups those with equal x,y
 * strings into al_all, in order of first appearance, and shows group 0 in the pager. onCreate then
 * adds one marker per group, storing its al_all index in the marker, and draws a line between each
 * pair of consecutive groups. onMarkerClick reads that index back, swaps the selected marker's
 * icon and shows the group's items through ShowViewPager, where each page opens DetailsActivity.
 * initView must run before initData because ShowViewPager fills vPager and viewGroup.
 */
package com.velrinex.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.adapter.SpecialMapViewPagerAdapter;
import com.alvivio.weitu.fastjontools.ZhuanTiItemInfo;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpecialMapActivity extends Activity implements
		AMap.OnMarkerClickListener, View.OnClickListener {
	private MapView mapView;
	private AMap aMap;
	private String info;// 地址信息字符串
	private ViewPager vPager;
	private ArrayList<ZhuanTiItemInfo> al = new ArrayList<ZhuanTiItemInfo>();
	/**
	 * Insertion order is kept, so al_all, the markers and the lines follow the first appearance of
	 * each coordinate in the intent data.
	 */
	private LinkedHashMap<String, ArrayList<ZhuanTiItemInfo>> coordinateGroups;// 按坐标分组存放地址信息
	private BitmapDescriptor defaultMarker;// 系统默认的marker图标
	/**
	 * A group's index here is its marker's index, set with setObject in onCreate.
	 */
	private ArrayList<ArrayList<ZhuanTiItemInfo>> al_all = new ArrayList<ArrayList<ZhuanTiItemInfo>>();// 所有不重复坐标的分组
	private ArrayList<MarkerOptions> al_markeroption = new ArrayList<MarkerOptions>();// 存放marker的属性
	private Marker marker_selected = null;// 记录选中的marker
	/**
	 * Starts at 0, the start marker's group, which initData already shows; so a first tap on the
	 * start marker changes nothing.
	 */
	private int selectedIndex = 0;// 记录选中的marker的index
	private WeiTuApp app;
	private int groupCount;// 不重复坐标的数量
	private SpecialMapViewPagerAdapter adapter;
	private List<View> pageList = new ArrayList<View>();// 存放viewpager的view
	private ViewGroup viewGroup;// 页面指示点的容器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_specialmap);
		app = (WeiTuApp) getApplication();
		initView();
		// aMap must exist before the marker and line loops below use it.
		initMap(savedInstanceState);
		// Fills al_all, which the marker and line loops below read.
		initData();
		// 为每个坐标分组生成一个marker：首个为起点，末个为终点
		for (int i = 0; i < al_all.size(); i++) {
			final MarkerOptions markerOptions = new MarkerOptions();
			// With only one group, i is both 0 and the last index; this branch wins, so that group
			// gets the start icon and no end icon.
			if (i == 0) {
				View view_mark = getLayoutInflater().inflate(
						R.layout.layout_special_mark_start, null);
				BitmapDescriptor icon_mark = BitmapDescriptorFactory
						.fromView(view_mark);// 把view转换为icon
				// The anchor puts the icon's bottom centre on the point, and LatLng takes y as
				// latitude and x as longitude; each group is placed at its first item's
				// coordinate.
				markerOptions.anchor(0.5f, 1)
						.position(
								new LatLng(al_all.get(i).get(0).getY(), al_all
										.get(i).get(0).getX()))
						.icon(icon_mark);
			} else if (i == al_all.size() - 1) {
				View view_mark = getLayoutInflater().inflate(
						R.layout.layout_special_mark_end, null);
				BitmapDescriptor icon_mark = BitmapDescriptorFactory
						.fromView(view_mark);// 把view转换为icon
				markerOptions.anchor(0.5f, 1)
						.position(
								new LatLng(al_all.get(i).get(0).getY(), al_all
										.get(i).get(0).getX()))
						.icon(icon_mark);
			} else {
				View view_mark = getLayoutInflater().inflate(
						R.layout.layout_special_mark_unselected, null);
				BitmapDescriptor icon_mark = BitmapDescriptorFactory
						.fromView(view_mark);// 把view转换为icon
				markerOptions.anchor(0.5f, 1)
						.position(
								new LatLng(al_all.get(i).get(0).getY(), al_all
										.get(i).get(0).getX()))
						.icon(icon_mark);
			}
			// Options are collected in al_all order, so the index given to each added marker below
			// is the index of its group.
			al_markeroption.add(markerOptions);
		}
		final ArrayList<Marker> addMarkers = aMap.addMarkers(
				al_markeroption, true);
		for (int i = 0; i < addMarkers.size(); i++) {
			// onMarkerClick casts this back to an Integer to find the marker's group in al_all.
			addMarkers.get(i).setObject(i);// 记录marker的index
		}
		// 依次连接相邻的坐标
		for (int i = 1; i < al_all.size(); i++) {
			// Joins group i-1 to group i, so n groups give n-1 segments; example: 4 groups draw 3
			// segments, and a single group draws none.
			aMap.addPolyline(
					new PolylineOptions()
							.add(new LatLng(al_all.get(i - 1).get(0).getY(),
									al_all.get(i - 1).get(0).getX()),
									new LatLng(al_all.get(i).get(0).getY(),
											al_all.get(i).get(0).getX()))
							.setDottedLine(false)
							.color(getResources()
									.getColor(R.color.maincolor)).width(10));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		final View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		vPager = (ViewPager) findViewById(R.id.vPager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The extra is parsed as a JSON array of ZhuanTiItemInfo and appended to al.
		info = getIntent().getStringExtra("info");
		List<ZhuanTiItemInfo> list_zt = JSON.parseArray(info,
				ZhuanTiItemInfo.class);
		al.addAll(list_zt);

		coordinateGroups = new LinkedHashMap<String, ArrayList<ZhuanTiItemInfo>>();
		
		groupCount = al.size();
		Log.e("position总共的数量", groupCount + "");
		for (int i = 0; i < al.size(); i++) {
			// The key is x's string form and y's, joined by a comma. Items whose two strings
			// match exactly share one group.
			final StringBuffer sb = new StringBuffer();
			sb.append(al.get(i).getX());
			sb.append(',');
			sb.append(al.get(i).getY());// 以x和y拼接作为key
			// A new key starts a one-item group; a repeated key adds the item to the group created
			// for its first occurrence.
			if (coordinateGroups.get(sb.toString()) == null) {
				ArrayList<ZhuanTiItemInfo> al_position = new ArrayList<ZhuanTiItemInfo>();
				al_position.add(al.get(i));
				coordinateGroups.put(sb.toString(), al_position);
			} else {
				// groupCount starts at the item count and drops once per repeat, so it ends equal to
				// the number of groups. Example: 5 items with 2 repeats give 3. It is only logged.
				groupCount--;// 坐标重复
				ArrayList<ZhuanTiItemInfo> al_position = coordinateGroups.get(sb.toString());
				al_position.add(al.get(i));
				coordinateGroups.put(sb.toString(), al_position);
			}
		}
		Log.e("position不重复的数量", groupCount + "");
		defaultMarker = BitmapDescriptorFactory.defaultMarker(0);
		Iterator<Map.Entry<String, ArrayList<ZhuanTiItemInfo>>> iter = coordinateGroups
				.entrySet().iterator();
		// Copies the groups into al_all in map order so they can be addressed by marker index.
		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<ZhuanTiItemInfo>> entry = iter.next();
			ArrayList<ZhuanTiItemInfo> value = entry.getValue();
			al_all.add(value);
		}
		// Creates the pager adapter with the first group; later calls from onMarkerClick pass
		// false and reuse it, so this call must come first.
		ShowViewPager(al_all.get(0), true);
	}

	/**
	 * 初始化地图
	 * 
	 * @param savedInstanceState
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mapview);
		// MapView needs onCreate before getMap; the lifecycle overrides below forward the other
		// stages to it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMarkerClickListener(this);// 设置marker点击监听器
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * marker点击事件
	 * 
	 * @param mark
	 *            被点击的marker
	 * @return boolean 返回true阻止地图对marker的默认处理
	 */
	@Override
	public boolean onMarkerClick(Marker mark) {
		// The index stored in onCreate; it picks both the group in al_all and whether the marker
		// is the start, the end or a middle one.
		final int index = (Integer) mark.getObject();
		Log.e("index", index + "");
		Log.e("selectedIndex", selectedIndex + "");
		// Tapping the already selected marker only returns true. Example with 4 groups: tapping 2
		// and then 3 gives marker 2 the count icon, then restores it to unselected and leaves
		// marker 3's end icon.
		if (selectedIndex != index) {
			// Null only before the first tap that changes the selection; after that it is the
			// previously tapped marker.
			if (marker_selected != null) {
				// 起点和终点之外的旧选中marker恢复为未选中图标
				if (selectedIndex != 0 && selectedIndex != al_all.size() - 1) {
					final View view_unselected = getLayoutInflater().inflate(
							R.layout.layout_special_mark_unselected, null);
					BitmapDescriptor icon_mark = BitmapDescriptorFactory
							.fromView(view_unselected);
					marker_selected.setIcon(icon_mark);
				}
				// Start and end markers are never given the selected icon; only the selection
				// state and the pager change.
				if (index == 0) {
					marker_selected = mark;
					selectedIndex = index;
					ShowViewPager(al_all.get(index), false);
				} else if (index == al_all.size() - 1) {
					selectedIndex = index;
					marker_selected = mark;
					ShowViewPager(al_all.get(index), false);
				} else {
					selectedIndex = index;
					marker_selected = mark;
					final View view_mark = getLayoutInflater().inflate(
							R.layout.layout_special_mark_selected, null);
					final TextView tv_mark = (TextView) view_mark
							.findViewById(R.id.tv);
					// Example: a coordinate shared by 4 places shows 4 on the selected icon.
					tv_mark.setText("" + al_all.get(index).size());
					BitmapDescriptor icon_mark = BitmapDescriptorFactory
							.fromView(view_mark);
					mark.setIcon(icon_mark);
					ShowViewPager(al_all.get(index), false);
				}
			} else {
				// Same choice as above; with no earlier marker, no icon needs restoring.
				if (index == 0) {
					marker_selected = mark;
					selectedIndex = index;
					ShowViewPager(al_all.get(index), false);
				} else if (index == al_all.size() - 1) {
					selectedIndex = index;
					marker_selected = mark;
					ShowViewPager(al_all.get(index), false);
				} else {
					selectedIndex = index;
					marker_selected = mark;
					final View view_mark = getLayoutInflater().inflate(
							R.layout.layout_special_mark_selected, null);
					final TextView tv_mark = (TextView) view_mark
							.findViewById(R.id.tv);
					tv_mark.setText("" + al_all.get(index).size());
					BitmapDescriptor icon_mark = BitmapDescriptorFactory
							.fromView(view_mark);
					mark.setIcon(icon_mark);
					ShowViewPager(al_all.get(index), false);
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 点击了返回键
			SpecialMapActivity.this.finish();// 结束自己
			break;
		}
	}

	/**
	 * 显示同一坐标下的地址列表，最多三页
	 * 
	 * @param al_viewpager
	 *            同一坐标下的地址信息
	 * @param isFirst
	 *            是否首次显示（true新建适配器，false刷新）
	 */
	private void ShowViewPager(final ArrayList<ZhuanTiItemInfo> al_viewpager,
			boolean isFirst) {
		// Groups of up to 3 items get one page per item; larger groups show only their first 3
		// items, with the more button on the third page. Example: 5 items give 3 pages, and the
		// items at indexes 3 and 4 appear on none.
		if (al_viewpager.size() <= 3) {
			final TextView[] textviews = new TextView[al_viewpager.size()];// 页面指示点
			// Old dots are removed first, so this branch leaves exactly one dot per page.
			viewGroup.removeAllViews();
			for (int i = 0; i < al_viewpager.size(); i++) {
				final TextView textview = new TextView(this);
				// Dots are 15 by 15 pixels with a 5 pixel left margin; the first one marks page 0,
				// where the pager is reset below.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
				lp.setMargins(5, 0, 0, 0);
				textview.setLayoutParams(lp);
				textviews[i] = textview;
				if (i == 0) {
					textview.setBackgroundResource(R.drawable.details_img_yes);
				} else {
					textview.setBackgroundResource(R.drawable.details_img_no);
				}
				viewGroup.addView(textview);
			}
			// pageList is refilled in place; on later calls the adapter created by the first call
			// is only notified, not rebuilt.
			pageList.clear();
			for (int i = 0; i < al_viewpager.size(); i++) {
				Log.e("al_viewpager", "" + al_viewpager.get(i).getTitle());
				// k keeps this page's index, so its click listener opens its own item's contentId.
				final int k = i;
				final View view_item = getLayoutInflater().inflate(
						R.layout.layout_special_viewpager_item, null);
				final TextView tv_distance = (TextView) view_item
						.findViewById(R.id.tv_distance);
				final TextView tv_address = (TextView) view_item
						.findViewById(R.id.tv_address);
				// Straight-line distance in metres from WeiTuApp.userLat and userLng to the item,
				// formatted by CommonUtils.distanceCalculate.
				tv_distance
						.setText("距离:"
								+ CommonUtils
										.distanceCalculate(AMapUtils.calculateLineDistance(
												new LatLng(WeiTuApp.userLat,
														WeiTuApp.userLng),
												new LatLng(al_viewpager.get(i)
														.getY(), al_viewpager
														.get(i).getX()))));
				tv_address.setText(al_viewpager.get(i).getTitle());
				final View layout_item = view_item
						.findViewById(R.id.layout_item);
				layout_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SpecialMapActivity.this,
								DetailsActivity.class);// 启动详情页面
						intent.putExtra("contentId",
								String.valueOf(al_viewpager.get(k).getId()));
						startActivity(intent);
					}
				});
				pageList.add(view_item);
			}
			// Set again on each call, so the listener lights the dots built for this group.
			vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int selectItems) {
					// 更新页面指示点
					for (int i = 0; i < al_viewpager.size(); i++) {
						// With as many pages as items, the modulo leaves the page index unchanged;
						// example: page 2 of 3 lights dot 2.
						if (i == selectItems % al_viewpager.size()) {
							textviews[i]
									.setBackgroundResource(R.drawable.details_img_yes);
						} else {
							textviews[i]
									.setBackgroundResource(R.drawable.details_img_no);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			if (isFirst) {
				adapter = new SpecialMapViewPagerAdapter(pageList);
				vPager.setAdapter(adapter);
			} else {
				// setCurrentItem(0) matches the dot already lit for page 0.
				adapter.notifyDataSetChanged();
				vPager.setCurrentItem(0);
			}
		} else {
			// The pager is capped at 3 pages here, so only the first three items of the group are
			// built.
			final TextView[] textviews = new TextView[3];// 页面指示点
			viewGroup.removeAllViews();
			for (int i = 0; i < 3; i++) {
				final TextView textview = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
				lp.setMargins(5, 0, 0, 0);
				textview.setLayoutParams(lp);
				textviews[i] = textview;
				if (i == 0) {
					textview.setBackgroundResource(R.drawable.details_img_yes);
				} else {
					textview.setBackgroundResource(R.drawable.details_img_no);
				}
				viewGroup.addView(textview);
			}
			pageList.clear();
			for (int i = 0; i < 3; i++) {
				final int k = i;
				final View view_item = getLayoutInflater().inflate(
						R.layout.layout_special_viewpager_item, null);
				final TextView tv_distance = (TextView) view_item
						.findViewById(R.id.tv_distance);
				final TextView tv_address = (TextView) view_item
						.findViewById(R.id.tv_address);
				tv_distance
						.setText("距离:"
								+ CommonUtils
										.distanceCalculate(AMapUtils.calculateLineDistance(
												new LatLng(WeiTuApp.userLat,
														WeiTuApp.userLng),
												new LatLng(al_viewpager.get(i)
														.getY(), al_viewpager
														.get(i).getX()))));
				tv_address.setText(al_viewpager.get(i).getTitle());
				final View layout_item = view_item
						.findViewById(R.id.layout_item);
				final Button btn_more = (Button) view_item
						.findViewById(R.id.btn_more);
				// 只在最后一页显示“更多”按钮
				if (i == 2) {
					btn_more.setVisibility(View.VISIBLE);
				} else {
					btn_more.setVisibility(View.GONE);
				}
				// The more button only shows a toast.
				btn_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(SpecialMapActivity.this, "完善中...",
								Toast.LENGTH_SHORT).show();
					}
				});
				layout_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SpecialMapActivity.this,
								DetailsActivity.class);// 启动详情页面
						intent.putExtra("contentId",
								String.valueOf(al_viewpager.get(k).getId()));
						startActivity(intent);
					}
				});
				pageList.add(view_item);
			}
			if (isFirst) {
				adapter = new SpecialMapViewPagerAdapter(pageList);
				vPager.setAdapter(adapter);
				vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int selectItems) {
						// 更新页面指示点
						for (int i = 0; i < textviews.length; i++) {
							// With 3 pages the modulo leaves the index unchanged; example: page 1
							// lights dot 1 and clears dots 0 and 2.
							if (i == selectItems % textviews.length) {
								textviews[i]
										.setBackgroundResource(R.drawable.details_img_yes);
							} else {
								textviews[i]
										.setBackgroundResource(R.drawable.details_img_no);
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
			} else {
				adapter.notifyDataSetChanged();
				vPager.setCurrentItem(0);
			}
		}

	}

}
