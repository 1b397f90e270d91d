/*
 * Exercises the topic screens against the test server. Each test creates a user through the
 * server, goes through the splash with that user saved, then builds the screens the app's Intents
 * name. Host.until waits for network answers to reach the views. Rows are counted through the
 * wrapped adapter, so pull-to-refresh headers are ignored, while positions passed to
 * performItemClick do count those headers. Map checks read private fields of the map objects by
 * reflection. Tests that redirect the app, stall the server or move channels undo that in finally,
 * so later tests still reach a working server.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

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
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.CollectionActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.SplashActivity;
import com.alvivio.weitu.activity.SpecialTopicActivity;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velrinex.special.SpecialBaseActivity;
import com.velrinex.special.SpecialMapActivity;

import server.Channels;
import server.WeiTuServer;

/** Topics: channels, a topic's route, collecting topics, the topic on a map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TopicsTest {

	// ------------------------------------------------------------------ jobs

	@Test
	public void channelsOpenTheirTopics() throws Exception {
		// launch leaves BaseActivity laid out and settled, so the topics tab button can be clicked
		// at once.
		Activity base = launch(newUser());
		base.findViewById(R.id.btn_special).performClick();
		Host.settle();
		final PullToRefreshBase<?> grid = (PullToRefreshBase<?>) base.findViewById(R.id.pgv);
		final AbsListView cells = (AbsListView) grid.getRefreshableView();
		// The grid first fills with three channels; a 300 px downward drag then refreshes it, and
		// the count must still be three afterwards.
		Host.until(filled(cells, 3));
		drag(grid, 300);
		Host.until(Host.toast("刷新成功"));
		assertEquals(3, rows(cells).getCount());

		// The grid has no header, so position 0 is the first channel.
		cells.performItemClick(null, 0, 0);
		Intent channel = shadowOf(base).getNextStartedActivity();
		assertEquals(SpecialBaseActivity.class.getName(), channel.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(SpecialBaseActivity.class, channel).setup().visible().get();
		assertEquals("海岛漫步", text(list, R.id.tv_title));
		PullToRefreshBase<?> plv = (PullToRefreshBase<?>) list.findViewById(R.id.plv_special);
		ListView lv = (ListView) plv.getRefreshableView();
		// The first page holds ten topics; a pull up from the end of the list asks for the next
		// page, which brings one more.
		Host.until(filled(lv, 10));
		toEnd(lv);
		drag(plv, -300);
		Host.until(filled(lv, 11));

		// Position 0 of the list is its pull-to-refresh header, so position 11 is the eleventh and
		// last topic.
		lv.performItemClick(null, 11, 0);
		Intent topic = shadowOf(list).getNextStartedActivity();
		assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("15", topic.getStringExtra("topicId"));
	}

	@Test
	public void topicShowsItsRoute() throws Exception {
		launch(newUser());
		final Activity topic = openTopic("1");
		assertEquals("鼓浪屿音乐之旅", text(topic, R.id.tv_title));
		ListView lv = (ListView) topic.findViewById(R.id.lv);
		// Position 0 of the route list's own adapter is the topic head, which the wrapped rows
		// adapter does not include.
		View head = lv.getAdapter().getView(0, null, lv);
		assertEquals("跟着琴声走一圈鼓浪屿：从日光岩到天主堂，每一站都有一段声音。", text(head, R.id.tv_head));
		final ImageView headImage = (ImageView) head.findViewById(R.id.img_topic_head);
		// Waits until the head image no longer shows the default drawable, meaning the topic's
		// picture has been set.
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(headImage.getDrawable()).getCreatedFromResId() != R.drawable.dw_default;
			}
		});
		// stops 1, 3, 2, 7, 4, 5, 9 with nearby cards at rows 3 and 7
		ListAdapter rows = (ListAdapter) rows(lv);
		// Seven stops plus two nearby cards make nine rows, so row 4 is the fourth stop and row 8
		// the seventh.
		assertEquals(9, rows.getCount());
		View first = rows.getView(0, null, lv), fourth = rows.getView(4, null, lv), card = rows.getView(3, null, lv);
		assertEquals("日光岩", text(first, R.id.tv_zt_title));
		assertEquals("0m", text(first, R.id.tv_distance_add));
		assertEquals(R.drawable.img_num_1, resId(first, R.id.img_num));
		assertEquals("港仔后沙滩", text(fourth, R.id.tv_zt_title));
		assertEquals(R.drawable.img_num_4, resId(fourth, R.id.img_num));
		// The fourth stop's distance is the sum of the three legs before it (stops 1 to 3, 3 to 2
		// and 2 to 7), formatted by CommonUtils.distanceCalculate in the same way as the app.
		float legs = leg(24.4447, 118.0672, 24.4423, 118.071) + leg(24.4423, 118.071, 24.4418, 118.0704)
				+ leg(24.4418, 118.0704, 24.443, 118.069);
		assertEquals(CommonUtils.distanceCalculate(legs), text(fourth, R.id.tv_distance_add));
		assertEquals(R.drawable.img_num_7, resId(rows.getView(8, null, lv), R.id.img_num));
		// Row 3 is the first nearby card; it only has to carry some position text.
		assertTrue(text(card, R.id.tv_position).length() > 0);

		// Because of the head, list position 2 is row 1, the second stop, whose content id is 3.
		lv.performItemClick(null, 2, 0);
		Intent details = shadowOf(topic).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("contentId"));
		// After the tap, row 1 carries the position flag and row 2 the plain distance icon.
		assertEquals(R.drawable.img_position_flag, resId(rows.getView(1, null, lv), R.id.img_distance));
		assertEquals(R.drawable.img_distance, resId(rows.getView(2, null, lv), R.id.img_distance));

		toEnd(lv);
		ViewPager others = (ViewPager) topic.findViewById(R.id.vp_img);
		// The pager offers three other topics, and tapping its shown image starts a topic other
		// than the current one.
		assertEquals(3, others.getAdapter().getCount());
		others.findViewById(R.id.vp_item_img).performClick();
		Intent other = shadowOf(topic).getNextStartedActivity();
		String otherId = other.getStringExtra("topicId");
		assertNotEquals("1", otherId);
		// one dot a page, and the lit dot follows a swipe
		ViewGroup dots = (ViewGroup) topic.findViewById(R.id.viewGroup);
		assertEquals(3, dots.getChildCount());
		others.setCurrentItem(2);
		assertEquals(R.drawable.details_img_yes, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.details_img_no, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		Activity next = openTopic(otherId);
		// The opened topic's title is checked against the name the server gives for the same id,
		// so the test does not depend on which topic was offered.
		assertEquals(Host.call("special2.app", "id=" + otherId).getString("name"), text(next, R.id.tv_title));
	}

	@Test
	public void collectedTopicShowsInCollections() throws Exception {
		// collected reads the server's own record, so the check covers what the app sent and not
		// only the icon.
		int user = newUser();
		Activity base = launch(user);
		Activity topic = openTopic("2");
		assertEquals(R.drawable.img_collection_no, resId(topic, R.id.img_collection));
		topic.findViewById(R.id.btn_collection).performClick();
		Host.until(Host.toast("收藏成功"));
		assertEquals(R.drawable.img_collection_yes, resId(topic, R.id.img_collection));
		assertEquals("[2]", collected(user));

		base.findViewById(R.id.btn_wo).performClick();
		Host.settle();
		base.findViewById(R.id.layout_collection).performClick();
		Intent mine = shadowOf(base).getNextStartedActivity();
		Activity collections = Robolectric.buildActivity(CollectionActivity.class, mine).setup().visible().get();
		assertEquals("我的收藏", text(collections, R.id.tv_title));
		ListView lv = (ListView) ((PullToRefreshBase<?>) collections.findViewById(R.id.plv_special)).getRefreshableView();
		Host.until(filled(lv, 1));
		// Position 1 is the single collected topic, position 0 being the list header.
		lv.performItemClick(null, 1, 0);
		Intent again = shadowOf(collections).getNextStartedActivity();
		Activity same = Robolectric.buildActivity(SpecialTopicActivity.class, again).setup().visible().get();
		// The reopened topic loads asynchronously, so the test waits for its title before reading
		// the collection icon.
		Host.until(title(same, "曾厝垵慢时光"));
		assertEquals(R.drawable.img_collection_yes, resId(same, R.id.img_collection));
		same.findViewById(R.id.btn_collection).performClick();
		Host.until(Host.toast("取消收藏成功"));
		assertEquals(R.drawable.img_collection_no, resId(same, R.id.img_collection));
		assertEquals("[]", collected(user));

		// Built again from the same Intent after the uncollect, the list finds nothing and shows
		// its empty message.
		Activity empty = Robolectric.buildActivity(CollectionActivity.class, mine).setup().visible().get();
		final TextView message = (TextView) empty.findViewById(R.id.tv_message);
		Host.until(visible(message));
		assertEquals("还未收藏任何专题", message.getText().toString());
	}

	@Test
	public void topicOnTheMap() throws Exception {
		launch(newUser());
		Activity topic = openTopic("1");
		topic.findViewById(R.id.btn_map).performClick();
		Intent intent = shadowOf(topic).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(SpecialMapActivity.class, intent).setup().visible().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// Seven stops give seven markers and six legs between consecutive markers.
		List<Marker> markers = field(mapView.getMap(), "markers");
		assertEquals(7, markers.size());
		// Only the first and last markers carry a label; the middle ones are blank until tapped.
		assertEquals("起", markText(markers.get(0)));
		assertEquals("", markText(markers.get(3)));
		assertEquals("终", markText(markers.get(6)));
		List<Object> lines = field(mapView.getMap(), "polylines");
		assertEquals(6, lines.size());
		// Leg 2 joins marker 2 to marker 3: its first point has marker 2's latitude and its second
		// point marker 3's longitude.
		List<LatLng> leg = field(lines.get(2), "points");
		assertEquals(markers.get(2).getPosition().latitude, leg.get(0).latitude, 0);
		assertEquals(markers.get(3).getPosition().longitude, leg.get(1).longitude, 0);
		ViewPager pager = (ViewPager) map.findViewById(R.id.vPager);
		// Before any tap, the pager shows one page, for the first stop.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("日光岩", text(pager, R.id.tv_address));

		// Tapping marker 3 labels it 1 and switches the pager to that stop, whose item then opens
		// the details for content id 7.
		tap(mapView, markers.get(3));
		assertEquals("1", markText(markers.get(3)));
		assertEquals("港仔后沙滩", text(pager, R.id.tv_address));
		assertTrue(text(pager, R.id.tv_distance).startsWith("距离:"));
		pager.findViewById(R.id.layout_item).performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("7", details.getStringExtra("contentId"));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void topicListEndsAtItsLastPage() throws Exception {
		// start is enough here, because the channel list is built directly from a hand-made Intent
		// carrying type, id and title.
		start(newUser());
		Intent channel = new Intent(RuntimeEnvironment.getApplication(), SpecialBaseActivity.class)
				.putExtra("type", "1").putExtra("id", "2").putExtra("title", "文艺街巷");
		Activity list = Robolectric.buildActivity(SpecialBaseActivity.class, channel).setup().visible().get();
		PullToRefreshBase<?> plv = (PullToRefreshBase<?>) list.findViewById(R.id.plv_special);
		ListView lv = (ListView) plv.getRefreshableView();
		Host.until(filled(lv, 2));
		toEnd(lv);
		drag(plv, -300);
		// This channel has two topics, a single page, so a pull up past the end only gets the
		// no-more toast and leaves two rows.
		Host.until(Host.toast("已经没有更多了..."));
		Host.settle();
		assertEquals(2, rows(lv).getCount());
	}

	@Test
	public void unknownTopicRefusesCollectAndMap() throws Exception {
		int user = newUser();
		start(user);
		// 999 names no topic on the server, so the route list never gets an adapter.
		Activity topic = Robolectric.buildActivity(SpecialTopicActivity.class, topicIntent("999")).setup().visible()
				.get();
		Host.settle();
		ListView lv = (ListView) topic.findViewById(R.id.lv);
		assertNull(lv.getAdapter());
		topic.findViewById(R.id.btn_collection).performClick();
		// Both buttons answer with a toast only: no activity is started and the server records no
		// collection.
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		topic.findViewById(R.id.btn_map).performClick();
		assertEquals("获取数据异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(topic).getNextStartedActivity());
		Host.settle();
		assertEquals("[]", collected(user));
	}

	@Test
	public void routeOfSixStopsHasOneNearbyCard() throws Exception {
		start(newUser());
		Activity topic = openTopic("2");
		ListView lv = (ListView) topic.findViewById(R.id.lv);
		ListAdapter rows = (ListAdapter) rows(lv);
		// stops 10, 11, 14, 15, 12, 13 with one card at row 3
		assertEquals(7, rows.getCount());
		assertTrue(text(rows.getView(3, null, lv), R.id.tv_position).length() > 0);
		View last = rows.getView(6, null, lv);
		assertEquals("曾山", text(last, R.id.tv_zt_title));
		assertEquals(R.drawable.img_num_6, resId(last, R.id.img_num));
	}

	@Test
	public void collectionsPageAndShowOthersEmpty() throws Exception {
		int user = newUser(), other = newUser();
		// Collects topics 1 to 11 directly through the server endpoint, one more than the ten a
		// page holds.
		for (int id = 1; id <= 11; id++) {
			Host.call("topicCollection.app", "userId=" + user + "&channelId=" + id);
		}
		start(user);
		Activity mine = Robolectric.buildActivity(CollectionActivity.class, collections(user)).setup().visible().get();
		PullToRefreshBase<?> plv = (PullToRefreshBase<?>) mine.findViewById(R.id.plv_special);
		ListView lv = (ListView) plv.getRefreshableView();
		Host.until(filled(lv, 10));
		toEnd(lv);
		drag(plv, -300);
		// The second pull up brings the eleventh topic; the third finds no more.
		Host.until(filled(lv, 11));
		toEnd(lv);
		drag(plv, -300);
		Host.until(Host.toast("已经没有更多了..."));

		// Opening another user's collections switches the title and the empty message to their Ta
		// forms.
		Activity theirs = Robolectric.buildActivity(CollectionActivity.class, collections(other)).setup().visible()
				.get();
		assertEquals("Ta的收藏", text(theirs, R.id.tv_title));
		TextView message = (TextView) theirs.findViewById(R.id.tv_message);
		Host.until(visible(message));
		assertEquals("Ta还未收藏任何专题", message.getText().toString());
	}

	@Test
	public void mapGroupsStopsOfOnePlace() throws Exception {
		start(newUser());
		JSONArray info = new JSONArray();
		for (int i = 1; i <= 6; i++) {
			// Stops 1 to 4 share one point, while stop 5 is at 24.445 and stop 6 at 24.446, so
			// there are three places and two legs.
			double lat = i <= 4 ? 24.4447 : 24.44 + i / 1000.0;
			info.add(JSON.parseObject("{\"id\":" + i + ",\"mark\":0,\"title\":\"站" + i + "\",\"x\":118.0672,\"y\":" + lat + "}"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialMapActivity.class).putExtra("info",
				info.toJSONString());
		Activity map = Robolectric.buildActivity(SpecialMapActivity.class, intent).setup().visible().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		List<Marker> markers = field(mapView.getMap(), "markers");
		assertEquals(3, markers.size());
		assertEquals(2, ((List<?>) field(mapView.getMap(), "polylines")).size());
		ViewPager pager = (ViewPager) map.findViewById(R.id.vPager);
		// The four-stop place gets three pages, and only the third shows the more button.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// setCurrentItem(2) runs first because page searches only the children the pager has
		// created, and with the default offscreen limit of one, page 2 is not created while page 0
		// is shown.
		View third = page(pager, "站3");
		assertEquals(View.VISIBLE, third.findViewById(R.id.btn_more).getVisibility());
		assertEquals(View.GONE, page(pager, "站1").findViewById(R.id.btn_more).getVisibility());
		third.findViewById(R.id.btn_more).performClick();
		assertEquals("完善中...", ShadowToast.getTextOfLatestToast());

		// from the third page of a 3-page place to a place of one stop
		tap(mapView, markers.get(1));
		// Marker 1 is the place of stop 5 alone, so it gets the label 1 and the pager shrinks to
		// one page; tapping marker 0 then clears that label and brings back three pages.
		assertEquals("1", markText(markers.get(1)));
		assertEquals(1, pager.getAdapter().getCount());
		tap(mapView, markers.get(0));
		assertEquals("", markText(markers.get(1)));
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void withoutNetworkTopicsSayso() throws Exception {
		Activity base = launch(newUser());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		base.findViewById(R.id.btn_special).performClick();
		Host.settle();
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		// The grid gets no adapter at all, not an empty one.
		assertNull(((AbsListView) ((PullToRefreshBase<?>) base.findViewById(R.id.pgv)).getRefreshableView()).getAdapter());
		ShadowToast.reset();
		Activity topic = Robolectric.buildActivity(SpecialTopicActivity.class, topicIntent("1")).setup().get();
		Host.settle();
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		// The topic keeps its default title because nothing was loaded.
		assertEquals("专题", text(topic, R.id.tv_title));
	}

	@Test
	public void reloadThatFindsNoChannelsEmptiesTheGrid() throws Exception {
		Activity base = launch(newUser());
		base.findViewById(R.id.btn_special).performClick();
		Host.settle();
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) base.findViewById(R.id.pgv);
		AbsListView cells = (AbsListView) grid.getRefreshableView();
		Host.until(filled(cells, 3));
		// Moves every channel out of the app's city so the next refresh finds none; the finally
		// moves them back so Host.server has its channels again even if the wait fails.
		Channels.move(Host.server, "厦门市", "泉州市");
		try {
			drag(grid, 300);
			Host.until(Host.toast("当前城市暂无数据"));
			Host.settle();
		} finally {
			Channels.move(Host.server, "泉州市", "厦门市");
		}
		// The grid, which held three channels before, is emptied by the reload.
		assertEquals(0, cells.getCount());
	}

	@Test
	public void topicsAnsweredAfterLeavingAreLeftAlone() throws Exception {
		Intent next = start(newUser());
		ActivityController<? extends Activity> base = Robolectric.buildActivity(Host.activityClass(next), next).setup()
				.visible();
		Host.settle();
		// With the server stalled, the topics request gets no answer before the screen is
		// destroyed; closing the socket and restarting the server in finally restores a working
		// server even if a step fails.
		ServerSocket stalled = Host.stall();
		try {
			base.get().findViewById(R.id.btn_special).performClick();
			Host.settle(); // the topics tab asks and waits
			base.pause().stop().destroy();
		} finally {
			stalled.close();
			Host.startServer();
		}
		// Earlier toasts are cleared, so any toast counted after settle can only come from a late
		// answer reaching the destroyed screen.
		ShadowToast.reset();
		Host.settle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void topicListWhoseFirstPageFailedLoadsOnPullUp() throws Exception {
		start(newUser());
		Intent channel = new Intent(RuntimeEnvironment.getApplication(), SpecialBaseActivity.class)
				.putExtra("type", "1").putExtra("id", "2").putExtra("title", "文艺街巷");
		// Points the app at port 1 on the loopback address so the first page request fails;
		// startServer in finally runs even if the wait fails.
		NetMethod.baseNetAddress = "http://127.0.0.1:1/";
		Activity list;
		try {
			list = Robolectric.buildActivity(SpecialBaseActivity.class, channel).setup().visible().get();
			Host.until(Host.toast("加载失败，请稍后重试"));
		} finally {
			Host.startServer();
		}
		PullToRefreshBase<?> plv = (PullToRefreshBase<?>) list.findViewById(R.id.plv_special);
		// After the failure the list is empty, and a pull up loads the first page of two topics.
		drag(plv, -300);
		Host.until(filled((ListView) plv.getRefreshableView(), 2));
	}

	@Test
	public void leavingTheMapReleasesIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialMapActivity.class).putExtra("info",
				"[{\"id\":1,\"title\":\"日光岩\",\"x\":118.0672,\"y\":24.4447}]");
		ActivityController<SpecialMapActivity> map = Robolectric.buildActivity(SpecialMapActivity.class, intent).setup()
				.visible();
		List<Marker> markers = field(((MapView) map.get().findViewById(R.id.mapview)).getMap(), "markers");
		assertEquals(1, markers.size());
		// The markers list was read before destroy, so its size of 0 afterwards shows that the map
		// emptied that same list.
		map.pause().stop().destroy();
		assertEquals(0, markers.size());
	}

	// ------------------------------------------------------------------ helpers

	/** Goes through the start as the app does, with userId saved, and lands on BaseActivity (located). */
	private static Activity launch(int userId) throws Exception {
		// start returns the Intent the splash recorded; building it as visible and settling gives
		// the caller a laid-out screen whose first requests are answered.
		Intent next = start(userId);
		Activity base = Robolectric.buildActivity(Host.activityClass(next), next).setup().visible().get();
		Host.settle();
		return base;
	}

	/** The start with userId saved: SplashActivity keeps the user and screen size; returns where it routes. */
	private static Intent start(int userId) throws Exception {
		Host.startServer();
		Host.prepare("user");
		// The userId is committed before SplashActivity is built, so its routing reads this user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putInt("userId", userId)
				.commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2100 ms passes the splash's 2 s delay.
		Host.advance(2100);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Registers and logs in a fresh user through the server's own endpoints; returns its id. */
	private static int newUser() throws Exception {
		Host.startServer();
		// startServer runs first because registration goes through the server.
		return Host.newUser("专题迷");
	}

	private static Intent topicIntent(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class).putExtra("topicId", id);
	}

	/** Opens a topic with the Intent the list builds and waits for its route. */
	private static Activity openTopic(String id) throws Exception {
		Activity topic = Robolectric.buildActivity(SpecialTopicActivity.class, topicIntent(id)).setup().visible()
				.get();
		final ListView lv = (ListView) topic.findViewById(R.id.lv);
		// Waits until the route list has an adapter, the sign that the topic's answer has been
		// shown.
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		return topic;
	}

	private static Intent collections(int userId) {
		return new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class).putExtra("userId",
				String.valueOf(userId));
	}

	/** The ids of the topics the server keeps as collected by the user (first page). */
	private static String collected(int userId) throws Exception {
		// Reads only page 1, so the result lists at most one page of ids, for example [2], or []
		// when there are none.
		JSONArray data = JSON.parseArray(Host.call("myTopicCollection.app", "userId=" + userId + "&pageNo=1").getString("Data"));
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < data.size(); i++) {
			ids.append(i > 0 ? "," : "").append(data.getJSONObject(i).getIntValue("id"));
		}
		return ids.append("]").toString();
	}

	private static float leg(double lat1, double lng1, double lat2, double lng2) {
		// Straight-line distance between two points, from the same AMapUtils function the app's
		// distances are compared with.
		return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int resId(View v, int id) {
		// Robolectric records the resource a drawable was created from, so this compares resource
		// ids rather than pixels.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int resId(Activity a, int id) {
		return resId(a.getWindow().getDecorView(), id);
	}

	private static Callable<Boolean> title(final Activity a, final String title) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.equals(text(a, R.id.tv_title));
			}
		};
	}

	private static Callable<Boolean> visible(final View v) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		};
	}

	/** The pager page showing the given place title. */
	private static View page(ViewPager pager, String title) {
		// Only pages the pager has created are its children, so a page far from the current one is
		// not found and raises AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (title.equals(text(pager.getChildAt(i), R.id.tv_address))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	/** The text on a map marker's icon (the view the icon was made from). */
	private static String markText(Marker m) throws Exception {
		// The label is held by the first child TextView of the icon's view; an empty string means
		// a marker without a label.
		List<Object> icons = field(m, "icons");
		View icon = field(icons.get(0), "view");
		return ((TextView) ((android.view.ViewGroup) icon).getChildAt(0)).getText().toString();
	}

	/** A finger tap on the map where the marker is drawn. */
	private static void tap(MapView mapView, Marker m) throws Exception {
		// toScreen is private on AMap, so reflection turns the marker's position into screen
		// pixels; the tap is a down and an up at that point, 50 ms apart.
		Method toScreen = AMap.class.getDeclaredMethod("toScreen", LatLng.class);
		toScreen.setAccessible(true);
		float[] p = (float[]) toScreen.invoke(mapView.getMap(), m.getPosition());
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	/** A private field of a map stand-in object (the stand-ins expose only what the app calls). */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	private static Adapter rows(AbsListView v) {
		Adapter a = v.getAdapter();
		// Lists with headers or footers wrap their adapter in a HeaderViewListAdapter; unwrapping
		// it makes counts ignore those rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static Callable<Boolean> filled(final AbsListView v, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check comes first because rows returns null for a list without an
				// adapter.
				return v.getAdapter() != null && rows(v).getCount() == count;
			}
		};
	}


	/** Scrolls a list to its last row and lays it out again. */
	private static void toEnd(ListView lv) {
		// Makes at most 50 half-height scrolls and stops once the list cannot scroll further down;
		// the cap ends the loop when a height of 0 means no scroll moves.
		for (int i = 0; i < 50 && lv.canScrollList(1); i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
	}

	/** A finger drag from the middle of the view by dy pixels (positive pulls down). */
	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of dy/10 each: for a dy of 300, the finger goes down 30 px per step and lifts
		// 300 px below where it started, while a negative dy pulls up for the next page.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void topicWithADeletedStopShowsTheRestWithOneNearbyCardAndItsFooterOpensNothing() throws Exception {
		launch(newUser());
		WeiTuServer own = WeiTuServer.start(0); // a fresh server of its own keeps the deletion from the others
		NetMethod.baseNetAddress = "http://127.0.0.1:" + own.port() + "/";
		JSONArray stops = JSON.parseArray(Host.call("special2.app", "id=5").getString("zhuanti"));
		assertEquals(5, stops.size());
		// Deletes the fifth stop, at index 4, on the server before the topic is opened.
		Host.call("deleteContent.app", "contentId=" + stops.getJSONObject(4).getIntValue("id"));
		Activity topic = openTopic("5");
		ListView lv = (ListView) topic.findViewById(R.id.lv);
		assertEquals(5, rows(lv).getCount()); // four stops, the nearby card after the third
		assertEquals(stops.getJSONObject(3).getString("title"), text(rows(lv).getView(4, null, lv), R.id.tv_zt_title));
		// a tap on the footer's title (更多专题) opens nothing
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		assertNull(shadowOf(topic).getNextStartedActivity());
		own.stop();
	}
}
