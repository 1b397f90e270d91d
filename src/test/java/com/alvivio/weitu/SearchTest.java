/*
 * Drives the main screen, the keyword search screen and the voice search screen under Robolectric,
 * against a server started through Host, to check map search, keyword search and voice search.
 * Each main-screen test builds the screen with start() or openSearchTab() and then acts through
 * clicks and made-up touch events. Replies come later, so the tests wait on Host.until conditions.
 * The expected rows are fetched from the same server with Host.call and compared with what the
 * screens show. WeiTuApp's static fields carry state between screens and between tests, so setUp
 * resets isFromHome and some tests set cityCode before building a screen.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alvivio.weitu.activity.BaseActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.PoiSearchActivity;
import com.alvivio.weitu.activity.SpeechActivity;
import com.alvivio.weitu.utils.WeiTuApp;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechRecognizer;

/** Jobs 17-19: map search, keyword search and voice search, from the search tab and from home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SearchTest {
	/**
	 * The search tab opens centred on this point, and the distances it shows are measured from it.
	 */
	private static final double MY_LAT = 24.4474, MY_LNG = 118.0675;

	/**
	 * Kept so that a test can pause, resume or destroy the main screen after start() has built it.
	 */
	private ActivityController<BaseActivity> controller;
	private BaseActivity base;

	@Before
	public void setUp() {
		Host.startServer();
		Host.prepare("user");
		// WeiTuApp fields are static and outlive each test, so the flag is reset here. The voice
		// test expects it to be false again after a search from home.
		WeiTuApp.isFromHome = false;
	}

	// ---------------------------------------------------------------- job 17: map search

	@Test
	public void mapSearchAroundMeShowsMarkersCardsAndDetail() throws Exception {
		openSearchTab();
		MapView map = (MapView) base.findViewById(R.id.mapview);
		assertEquals(MY_LAT, map.getMap().getCameraPosition().target.latitude, 1e-9);

		// the cards: the three nearest records outside half the map's width, as the server lists them
		assertEquals(nearestOutside(map, MY_LAT, MY_LNG), cardNames());

		// a record inside is a marker: tapping it shows the detail bar with its distance
		tapMap(map, 24.4475, 118.066); // 鼓浪屿天主堂, about 150 m west of me
		// Traced through onScreen: 0.0015° of longitude is about 167 m, times cos 24.45° gives
		// about 152 m west. 0.0001° of latitude is about 11 m north. That is about 152 m in all,
		// as the distance line shows.
		View detail = base.findViewById(R.id.search_frame_rlayout_detail);
		assertEquals(View.VISIBLE, detail.getVisibility());
		// Showing the detail bar hides the card pager.
		assertEquals(View.GONE, base.findViewById(R.id.search_frame_rlayout_vp).getVisibility());
		assertEquals("鼓浪屿天主堂", text(base, R.id.search_frame_rlayout_detail_tv_address));
		assertEquals("离我152m", text(base, R.id.search_frame_rlayout_detail_tv_distance));

		detail.performClick();
		// The record's id travels as a string extra.
		Intent next = nextStarted(base, DetailsActivity.class);
		assertEquals("9", next.getStringExtra("contentId"));
	}

	@Test
	public void movingTheMapSearchesAroundItsCentreAndLocateComesBack() throws Exception {
		openSearchTab();
		final MapView map = (MapView) base.findViewById(R.id.mapview);
		// pull 中山路步行街 (about 1.6 km away) to the middle of the map
		float[] p = onScreen(map, 24.456, 118.08);
		// A drag from the place's screen point to the centre moves the camera so that the place
		// sits in the middle.
		touch(map, p[0], p[1], map.getWidth() / 2f, map.getHeight() / 2f);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The markers around the new centre may not be there at the first tap, so each
				// check taps again until the detail bar names the place.
				if (!"中山路步行街".equals(text(base, R.id.search_frame_rlayout_detail_tv_address))) {
					tapMap(map, 24.456, 118.08);
				}
				return "中山路步行街".equals(text(base, R.id.search_frame_rlayout_detail_tv_address));
			}
		});
		// The distance is still measured from my position, not from the new map centre.
		assertEquals("离我1.6km", text(base, R.id.search_frame_rlayout_detail_tv_distance));

		// the locate button: the next fix centres the map on me again and brings the cards back
		base.findViewById(R.id.btn_location_dingwei).performClick();
		// Moves the clock on so the next location fix can come in.
		Host.advance(5000);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return base.findViewById(R.id.search_frame_rlayout_vp).getVisibility() == View.VISIBLE;
			}
		});
		LatLng centre = map.getMap().getCameraPosition().target;
		assertEquals(MY_LAT, centre.latitude, 1e-9);
		assertEquals(MY_LNG, centre.longitude, 1e-9);
		// Once the cards are back, the detail bar is hidden again.
		assertEquals(View.GONE, base.findViewById(R.id.search_frame_rlayout_detail).getVisibility());
	}

	@Test
	public void outsideXiamenOnlyToasts() throws Exception {
		// Simulated before the screen starts, so the first fix the app gets is outside the city
		// the server serves.
		Location beijing = new Location(LocationManager.GPS_PROVIDER);
		beijing.setLatitude(39.9087);
		beijing.setLongitude(116.3975);
		beijing.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(beijing);
		start();
		base.findViewById(R.id.btn_search).performClick();
		Host.settle();
		assertEquals("当前城市暂未开放数据", ShadowToast.getTextOfLatestToast());
		// The city name is stored even though no search runs: neither the cards nor the detail bar
		// appear.
		assertEquals("北京市", WeiTuApp.city);
		assertEquals(View.GONE, base.findViewById(R.id.search_frame_rlayout_vp).getVisibility());
		assertEquals(View.GONE, base.findViewById(R.id.search_frame_rlayout_detail).getVisibility());
	}

	@Test
	public void leavingTheSearchTabBeforeItsReplyComes() throws Exception {
		start();
		base.findViewById(R.id.btn_search).performClick();
		// Runs only what is already queued on the main looper. The request goes out, but its reply
		// is still pending when the screen is destroyed.
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the first fix asks for the records around
		controller.pause().stop().destroy();
		// There is no assertion: the test fails only if handling the late reply throws.
		Host.settle(); // the reply comes to a screen that has gone
	}

	// ---------------------------------------------------------------- job 18: keyword search

	@Test
	public void keywordSearchListsRecordsThenPlaces() throws Exception {
		openSearchTab();
		base.findViewById(R.id.layout_search).performClick();
		// The intent is kept so the search screen's result can be handed back to the main screen
		// below.
		Intent request = nextStarted(base, PoiSearchActivity.class);
		final PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class, request).setup().get();
		((EditText) search.findViewById(R.id.et_keyword)).setText("中山路");
		final ListView list = listShown(search, R.id.plv_search);

		// The expected rows come straight from the server for the same keyword.
		JSONArray records = JSON.parseArray(Host.call("searchByName.app?tag=" + URLEncoder.encode("中山路", "UTF-8"))
				.getString("Data"));
		assertTrue(records.size() > 0);
		// records first (name, then the record's text), then the places
		assertEquals(records.size() + 2, list.getAdapter().getCount() - 2); // less header and footer
		// Position 0 is the header, so n records fill positions 1 to n and the first place is at
		// n+1. With 3 records, the place is at 4.
		assertEquals(records.getJSONObject(0).getString("title"), rowText(list, 1, R.id.tv_poiName));
		assertEquals(records.getJSONObject(0).getString("tag"), rowText(list, 1, R.id.tv_poiAddress));
		assertEquals("中山路步行街", rowText(list, records.size() + 1, R.id.tv_poiName));

		// a record opens its details
		list.performItemClick(null, 1, 0);
		Intent details = nextStarted(search, DetailsActivity.class);
		assertEquals(records.getJSONObject(0).getString("contentId"), details.getStringExtra("contentId"));

		// a place goes back to the map search, centred there
		list.performItemClick(null, records.size() + 1, 0);
		assertTrue(search.isFinishing());
		// The finished screen's result code and intent are delivered to the main screen
		// explicitly.
		shadowOf(base).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The chosen place becomes the map centre, and the cards are those the server lists around
		// it.
		searchedAround(24.453, 118.08);
	}

	@Test
	public void pullingUpPagesThePlaces() throws Exception {
		// This screen is built on its own, without the main screen, so the city code is set
		// directly.
		WeiTuApp.cityCode = "0592"; // located in Xiamen
		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_keyword)).setText("思明区");
		final ListView list = listShown(search, R.id.plv_search);
		// This count includes the header, the footer and the first page of places.
		final int first = list.getAdapter().getCount();
		PullToRefreshListView plv = (PullToRefreshListView) search.findViewById(R.id.plv_search);
		pullUp(plv);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > first;
			}
		});
		assertEquals(first + 2, list.getAdapter().getCount()); // 27 places: 25, then 2
		Host.settle();
		pullUp(plv);
		Host.settle();
		// A second pull finds nothing more: it shows a toast and leaves the count unchanged.
		assertEquals("已经没有更多了...", ShadowToast.getTextOfLatestToast());
		assertEquals(first + 2, list.getAdapter().getCount());
	}

	@Test
	public void keywordRules() throws Exception {
		WeiTuApp.cityCode = "0592"; // located in Xiamen
		final PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
		// typing on before a reply comes: the reply for the old text is dropped
		keyword.setText("鼓");
		// The second text replaces the first before its reply is handled, so the count below fits
		// only the second keyword.
		keyword.setText("鼓浪屿");
		ListView list = listShown(search, R.id.plv_search);
		Host.settle();
		int records = JSON.parseArray(Host.call("searchByName.app?tag=" + URLEncoder.encode("鼓浪屿", "UTF-8"))
				.getString("Data")).size();
		assertEquals(records + 7, list.getAdapter().getCount() - 2); // and the 7 places on 鼓浪屿

		// nothing found
		keyword.setText("火星基地");
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有找到相关结果".equals(text(search, R.id.tv_loading));
			}
		});
		assertEquals(View.GONE, search.findViewById(R.id.plv_search).getVisibility());

		// an empty box hides the list and the status line
		keyword.setText("  ");
		Host.settle();
		assertEquals(View.GONE, search.findViewById(R.id.plv_search).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.tv_loading).getVisibility());
	}

	// ---------------------------------------------------------------- job 19: voice search

	@Test
	public void voiceSearchFromHomeCentresTheMapSearch() throws Exception {
		start();
		base.findViewById(R.id.home_page_search_iv_2).performClick();
		Intent intent = nextStarted(base, SpeechActivity.class);
		// The main screen is paused while the speech screen is in front, and is resumed after it
		// finishes.
		controller.pause();
		SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
		SpeechRecognizer.handOverWordsForTest("南普陀寺");
		ListView list = listShown(speech, R.id.layout_plv);
		// the records said, then the place
		JSONArray records = JSON.parseArray(Host.call("searchByName.app?tag=" + URLEncoder.encode("南普陀寺", "UTF-8"))
				.getString("Data"));
		// The places here are one row, against two for the same kind of keyword search.
		assertEquals(records.size() + 1, list.getAdapter().getCount() - 2); // less header and footer
		assertEquals(records.getJSONObject(0).getString("tag"), rowText(list, 1, R.id.tv_poiAddress));
		assertEquals("南普陀寺", rowText(list, records.size() + 1, R.id.tv_poiName));
		list.performItemClick(null, records.size() + 1, 0);
		assertTrue(speech.isFinishing());

		// back on the main screen: the search tab, centred on the place, searched around it
		controller.resume();
		searchedAround(24.4402, 118.0975);
		// The home flag is cleared once the main screen has acted on it.
		assertFalse(WeiTuApp.isFromHome);
	}

	@Test
	public void voiceWithoutWordsOrWithoutResults() throws Exception {
		final SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class).setup().get();
		// Four seconds of clock pass with no words handed over.
		Host.advance(4000);
		assertEquals(View.VISIBLE, speech.findViewById(R.id.layout_2).getVisibility());
		assertEquals("没有听到说话", text(speech, R.id.tv_result));

		final SpeechActivity again = Robolectric.buildActivity(SpeechActivity.class).setup().get();
		SpeechRecognizer.handOverWordsForTest("火星基地");
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "无结果...".equals(text(again, R.id.tv_result));
			}
		});
		assertEquals(View.GONE, again.findViewById(R.id.layout_plv).getVisibility());
	}

	@Test
	public void leavingVoiceSearchEndsItsListening() throws Exception {
		ActivityController<SpeechActivity> speech = Robolectric.buildActivity(SpeechActivity.class).setup();
		String shown = text(speech.get(), R.id.tv_result);
		speech.get().findViewById(R.id.btn_cancle).performClick();
		assertTrue(speech.get().isFinishing());
		speech.pause().stop().destroy();
		Host.advance(5000);
		// The status text from before cancelling is unchanged after 5 s more, so nothing from
		// listening reaches the screen after it has gone.
		assertEquals(shown, text(speech.get(), R.id.tv_result));
	}

	// ---------------------------------------------------------------- helpers

	private void start() {
		// visible() attaches the window so that views are laid out. onScreen and nearestOutside
		// need the map's width and height.
		controller = Robolectric.buildActivity(BaseActivity.class).setup().visible();
		base = controller.get();
		Host.settle();
	}

	private void openSearchTab() throws Exception {
		start();
		base.findViewById(R.id.btn_search).performClick();
		// Only returns once the cards for my position are on screen.
		waitForCards();
	}

	private void waitForCards() throws Exception {
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = base.findViewById(R.id.search_frame_rlayout_vp);
				// cardNames needs both the visible container and the pager's adapter.
				return v != null && v.getVisibility() == View.VISIBLE
						&& ((ViewPager) base.findViewById(R.id.search_frame_rlayout_vp_rlayout)).getAdapter() != null;
			}
		});
		// Lets any later work for the cards finish before the test reads them.
		Host.settle();
	}

	/** Centred on the point, with the cards the server lists around it. */
	private void searchedAround(final double lat, final double lng) throws Exception {
		final MapView map = (MapView) base.findViewById(R.id.mapview);
		LatLng centre = map.getMap().getCameraPosition().target;
		// The centre is checked at once, to 1e-9; only the cards are waited for.
		assertEquals(lat, centre.latitude, 1e-9);
		assertEquals(lng, centre.longitude, 1e-9);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The && order makes sure the adapter is set before cardNames reads its count.
				return ((ViewPager) base.findViewById(R.id.search_frame_rlayout_vp_rlayout)).getAdapter() != null
						&& base.findViewById(R.id.search_frame_rlayout_vp).getVisibility() == View.VISIBLE
						&& cardNames().equals(nearestOutside(map, lat, lng));
			}
		});
	}

	/** The names of the three nearest records outside half the map's width around the point. */
	private static Set<String> nearestOutside(MapView map, double lat, double lng) throws Exception {
		// Half the map's width in metres, truncated: a 360-pixel map at 2 m per pixel gives 360.
		int dis = (int) (map.getMeasuredWidth() * map.getMap().getScalePerPixel() / 2);
		// The server's Data holds an "outside" array. The first three entries are taken in the
		// server's order, and fewer than three makes getJSONObject throw.
		JSONArray outside = JSON.parseArray(JSON.parseObject(Host.call("search.app?userx=" + lng + "&usery=" + lat
				+ "&city=" + URLEncoder.encode("厦门市", "UTF-8") + "&dis=" + dis).getString("Data")).getString("outside"));
		// A set, so neither the server's order nor the page order matters.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			names.add(outside.getJSONObject(i).getString("positionName"));
		}
		return names;
	}

	private Set<String> cardNames() {
		ViewPager pager = (ViewPager) base.findViewById(R.id.search_frame_rlayout_vp_rlayout);
		// The tests require exactly three cards.
		assertEquals(3, pager.getAdapter().getCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			// No smooth scroll, so the page changes at once. Every child the pager holds is read,
			// and the set merges repeats.
			pager.setCurrentItem(i, false);
			for (int c = 0; c < pager.getChildCount(); c++) {
				names.add(text(pager.getChildAt(c), R.id.search_frame_rlayout_tv_address));
			}
		}
		return names;
	}

	private static ListView listShown(final Activity activity, final int shownId) throws Exception {
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(shownId).getVisibility() == View.VISIBLE;
			}
		});
		// For the speech screen, the visible layout_plv wraps the list whose id is plv; otherwise
		// the shown id is the list itself.
		ListView list = ((PullToRefreshListView) activity.findViewById(shownId == R.id.layout_plv ? R.id.plv : shownId))
				.getRefreshableView();
		assertTrue(list.isShown());
		return list;
	}

	/** A finger pulls the list up from its end, past the footer, and lets go. */
	private static void pullUp(PullToRefreshListView plv) {
		// The rows are read from the inner ListView, while touches go to the wrapper.
		ListView list = plv.getRefreshableView();
		Host.advance(100); // lets the list lay out
		list.setSelection(list.getCount() - 2); // the last row (the footer can't be selected)
		Host.advance(100);
		float x = plv.getWidth() / 2f, y = plv.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		int[] moves = {20, 40, 100, 200}; // past the touch slop, then a little, then past the footer
		for (int i = 0; i < moves.length; i++) {
			// The moves are 20 ms apart, each one further up from the down point.
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - moves[i], 0));
		}
		// The finger lifts 200 px above where it went down, 100 ms after the down.
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row is built from the adapter, so rows scrolled off screen can still be read.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted(Activity from, Class<?> screen) {
		Intent next;
		// Each call takes the next started intent off the queue. Skipped intents are gone, and a
		// second call for the same screen finds a later start.
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		// Reached when the queue is empty and no intent matched.
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger tap on the map where the point lies (the stand-in's linear projection). */
	private static void tapMap(MapView map, double lat, double lng) {
		// The same point for down and up makes a tap.
		float[] p = onScreen(map, lat, lng);
		touch(map, p[0], p[1], p[0], p[1]);
	}

	private static float[] onScreen(MapView map, double lat, double lng) {
		AMap a = map.getMap();
		LatLng c = a.getCameraPosition().target;
		// r is the WGS 84 equatorial radius in metres, and scale is metres per pixel.
		double scale = a.getScalePerPixel(), r = 6378137.0;
		// x grows east of the centre, and y is subtracted because screen y grows downward. The
		// point 152 m west and 11 m north lands 152/scale px left and 11/scale px above the
		// middle.
		return new float[] {
				(float) (map.getWidth() / 2f
						+ Math.toRadians(lng - c.longitude) * r * Math.cos(Math.toRadians(c.latitude)) / scale),
				(float) (map.getHeight() / 2f - Math.toRadians(lat - c.latitude) * r / scale)};
	}

	private static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Down and up are 100 ms apart with no moves between them. Equal points make a tap;
		// different points make a drag in one jump.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
