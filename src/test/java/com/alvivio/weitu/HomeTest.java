/*
 * Robolectric tests that drive the app's main screen over a real HTTP test server. Each test
 * starts the app through the splash screen with a saved user id, then clicks views and dispatches
 * keys and touches. It checks the activities started and the WeiTuApp statics against replies
 * fetched straight from the server through Host.call. The field base holds the main activity from
 * the latest startMain, and most helpers read it. The helpers that collect ids click rows and pop
 * the started intents, so they must not run between a click and the getNextStartedActivity that
 * should see that click's intent.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.AttractionsModuleActivity;
import com.alvivio.weitu.activity.BaseActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.PoiSearchActivity;
import com.alvivio.weitu.activity.RecordActivity;
import com.alvivio.weitu.activity.SpecialTopicActivity;
import com.alvivio.weitu.activity.SpeechActivity;
import com.alvivio.weitu.activity.SplashActivity;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.WeiTuApp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrinex.message.MessageBaseActivity;

import server.Banners;

/** Issue 5: the main screen and its home tab (jobs 8-12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeTest {

	/**
	 * Reassigned on every startMain; earlier instances stay alive unless a test finishes them.
	 */
	private BaseActivity base;

	@Before
	public void setUp() {
		// anErrorReplyIsNotKeptSoTheNextStartLoadsTheHome redirects NetMethod.baseNetAddress and
		// calls Host.startServer again afterwards, so each test begins with this call.
		Host.startServer();
		Host.prepare("user");
		// These statics live on the app class and survive between tests in one JVM; without the
		// reset, one test's location result would satisfy another test's wait at once.
		WeiTuApp.isSendLocation = false;
		WeiTuApp.isLocationSucceed = false;
		WeiTuApp.isFromHome = false;
	}

	// ---------------------------------------------------------------- job 8: the main shell

	@Test
	public void savedUserStartsOnMainScreenReportsCityPreloadsProfileAndSwitchesTabs() throws Exception {
		final int me = Host.newUser("城市新人");
		startMain(me);
		assertEquals("HomePageFragment", shownTab());
		// The wait depends on setUp having cleared isSendLocation; otherwise it would pass before
		// this start reported anything.
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WeiTuApp.isSendLocation;
			}
		});
		// The profile is read back from the server, so comeform shows the city the app reported,
		// not a local value.
		JSONObject profile = JSON.parseObject(Host.call("mypage1.app", "userId=" + me).getString("Data"));
		assertEquals("厦门市", profile.getString("comeform"));
		assertEquals("城市新人", WeiTuApp.nicName);

		base.findViewById(R.id.btn_search).performClick();
		assertEquals("SearchFragment", shownTab());
		base.findViewById(R.id.btn_special).performClick();
		assertEquals("SpecialFragment", shownTab());
		base.findViewById(R.id.btn_wo).performClick();
		assertEquals("UserNewFragment", shownTab());
		base.findViewById(R.id.btn_main).performClick();
		assertEquals("HomePageFragment", shownTab());
		base.findViewById(R.id.btn_record).performClick();
		// Unlike the other tab buttons, this one starts a separate activity instead of swapping
		// fragments.
		assertEquals(RecordActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());

		// A first back press only warns, so the activity must still be running.
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(base.isFinishing());
		// The second press within 2 s ends the process: keep this JVM alive and see the exit asked for.
		SecurityManager keep = System.getSecurityManager();
		// Permits everything except exit, turning the app's System.exit call into an exception
		// that this test can catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			back();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Restored in finally so the permissive manager never outlives this test, even if
			// back() fails in another way.
			System.setSecurityManager(keep);
		}
		assertEquals("exit 0", exit);
		assertTrue(base.isFinishing());
	}

	@Test
	public void backAfterMoreThanTwoSecondsOnlyWarnsAgain() throws Exception {
		startMain(1);
		back();
		Thread.sleep(2100); // the screen times the presses with the wall clock
		back();
		// Two toasts means the late second press counted as a new first press.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(base.isFinishing());
	}

	@Test
	public void unknownSavedUserKeepsTheSavedProfile() throws Exception {
		// commit() writes synchronously, so the nickname is stored before the splash screen reads
		// the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("nicName", "离线的我")
				.commit();
		startMain(999999);
		// Return 1 is the server's answer for an unknown id; the app must then leave the saved
		// nickname alone.
		assertEquals(1, Host.call("mypage1.app", "userId=999999").getIntValue("Return"));
		// Lets any pending reply reach the app before the nickname is checked.
		Host.settle();
		assertEquals("离线的我", WeiTuApp.nicName);
	}

	// ---------------------------------------------------------------- job 9: recommended list and banner

	@Test
	public void recommendedListShowsCacheFirstThenRefreshesAndBannerOpensTopic() throws Exception {
		startMain(1);
		// startMain has already cached the home reply under HomePageInfo/Info, and only a reply
		// with Return 0 is kept.
		String cached = RuntimeEnvironment.getApplication().getSharedPreferences("HomePageInfo", 0).getString("Info", "");
		assertEquals(0, JSON.parseObject(cached).getIntValue("Return"));
		// rowContentIds clicks every row and consumes each started intent.
		int contentId = rowContentIds().get(0);
		String likes = rowText(0, R.id.tv_like);
		// Data and shuju are JSON strings nested in JSON, so each level is parsed again; dianzhan
		// of entry 0 is the count shown in row 0.
		assertEquals(likes, String.valueOf(JSON.parseArray(
				JSON.parseObject(JSON.parseObject(cached).getString("Data")).getString("shuju")).getJSONObject(0)
				.getIntValue("dianzhan")));

		// Someone likes the first row; the next start shows the cached count, then the refreshed one.
		int fan = Host.newUser("点赞的人");
		assertEquals(0, Host.call("diaoZhan.app", "userId=" + fan + "&contentId=" + contentId).getIntValue("Return"));
		// Finished first so two main screens do not both answer the same replies.
		base.finish();
		startMain(1);
		// Right after the restart, the row still shows the cached count, one less than the server
		// now holds.
		assertEquals(likes, rowText(rowContentIds().indexOf(contentId), R.id.tv_like));
		// The refresh of a cached home is due 3 s after the start.
		Host.advance(3000);
		final int row = rowContentIds().indexOf(contentId);
		final String more = String.valueOf(Integer.parseInt(likes) + 1);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowText(row, R.id.tv_like).equals(more);
			}
		});
		// The refresh changes the count but not the row's place in the list.
		assertEquals(row, rowContentIds().indexOf(contentId));

		// The banner advances every 4 s and lights the matching dot.
		ViewPager pager = (ViewPager) base.findViewById(R.id.home_page_subject_vp_img);
		ViewGroup dots = (ViewGroup) base.findViewById(R.id.home_page_subject_llayout);
		// The dot for a page is its item index mod the slide count; with first = 8 and 4 slides,
		// dot 0 is lit, and after one step dot 1 is lit.
		int first = pager.getCurrentItem(), slides = dots.getChildCount();
		assertTrue(slides > 1);
		assertEquals(R.drawable.home_page_subject_img_yes, bg(dots.getChildAt(first % slides)));
		Host.advance(4000);
		assertEquals(first + 1, pager.getCurrentItem());
		assertEquals(R.drawable.home_page_subject_img_yes, bg(dots.getChildAt((first + 1) % slides)));
		assertEquals(R.drawable.home_page_subject_img_no, bg(dots.getChildAt(first % slides)));

		// instantiateItem returns the view the adapter built for the current item, so its image
		// can be clicked.
		View slide = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		slide.findViewById(R.id.head_vp_item_img).performClick();
		Intent topic = shadowOf(base).getNextStartedActivity();
		assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
		JSONArray banner = JSON.parseArray(JSON.parseObject(JSON.parseObject(cached).getString("Data")).getString("guanggao"));
		// The opened topic is the banner entry at the same mod index; with first = 8 and 4 slides,
		// that is guanggao[1].
		assertEquals(banner.getJSONObject((first + 1) % slides).getString("id"), topic.getStringExtra("topicId"));

		ListView list = list();
		// Position 1 is the first row after the header, so its contentId equals the first entry
		// from rowContentIds.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent details = shadowOf(base).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(rowContentIds().get(0)), details.getStringExtra("contentId"));
	}

	@Test
	public void bannerRefreshedToTwoOtherSlidesShowsThemOnEveryPage() throws Exception {
		startMain(1); // caches the seed's four slides
		base.finish();
		// Replaces the server's banner with ids 6 and 2 and returns the previous list, which the
		// finally block puts back for later tests.
		List<Integer> seed = Banners.set(Host.server, Arrays.asList(6, 2));
		try {
			startMain(1);
			Host.advance(3000);
			final ViewGroup dots = (ViewGroup) base.findViewById(R.id.home_page_subject_llayout);
			Host.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Two dots means the refreshed two-slide banner has replaced the cached four.
					return dots.getChildCount() == 2;
				}
			});
			// Lets the pager lay out its children before their positions are compared.
			Host.advance(100);
			// The shown page and both neighbours hold a slide of the new banner, which opens its topic.
			ViewPager pager = (ViewPager) base.findViewById(R.id.home_page_subject_vp_img);
			// Page -1, 0 and 1 are the left neighbour, the shown page and the right neighbour.
			for (int page = -1; page <= 1; page++) {
				View slide = null;
				for (int c = 0; c < pager.getChildCount(); c++) {
					// A child is the page at offset page when its left edge sits that many pager
					// widths from the current scroll.
					if (pager.getChildAt(c).getLeft() == pager.getScrollX() + page * pager.getWidth()) {
						slide = pager.getChildAt(c);
					}
				}
				slide.findViewById(R.id.head_vp_item_img).performClick();
				// Items alternate between the two slides; with current item 4 and page -1, 3 % 2 =
				// 1 gives topic "2".
				int shown = (pager.getCurrentItem() + page) % 2;
				assertEquals(shown == 0 ? "6" : "2", shadowOf(base).getNextStartedActivity().getStringExtra("topicId"));
			}
		} finally {
			Banners.set(Host.server, seed);
		}
	}

	@Test
	public void anErrorReplyIsNotKeptSoTheNextStartLoadsTheHome() throws Exception {
		// Port 0 lets the system pick a free port. Every path gets a well-formed reply with Return
		// 1.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] b = "{\"Return\":1,\"Detail\":\"服务器繁忙\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		busy.start();
		// Points the app at the busy server for this start only.
		NetMethod.baseNetAddress = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
		try {
			// Built directly, without the splash screen, because startMain would wait for list
			// rows that never come.
			Robolectric.buildActivity(BaseActivity.class).setup().visible();
			Host.settle();
		} finally {
			busy.stop(0);
			Host.startServer();
		}
		// The error reply must not be stored as the home cache.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("HomePageInfo", 0).getString("Info", ""));
		// startMain returns only once the list has rows, so the home loads from the server despite
		// the empty cache.
		startMain(1); // waits for the list
	}

	@Test
	public void leavingTheMainScreenBeforeTheHomeRefreshesOrItsReplyComes() throws Exception {
		main(1).pause().stop().destroy(); // caches the home
		main(1).pause().stop().destroy(); // showed the cache; its refresh was due in 3 s
		Host.advance(3000);
		ActivityController<BaseActivity> main = main(1);
		Host.advance(3000); // the refresh is sent
		// Destroyed after the refresh request is sent but before its reply arrives.
		main.pause().stop().destroy();
		Host.settle(); // its reply comes to a screen that has gone
	}

	// ---------------------------------------------------------------- job 10: nearby list

	@Test
	public void nearbyListShowsRecordsAroundTheFix() throws Exception {
		startMain(1);
		assertTrue(WeiTuApp.isLocationSucceed);
		// The right tab is the nearby list, loaded from the current fix.
		base.findViewById(R.id.home_page_tv_right).performClick();
		loaded();
		// This is the same request the screen makes, with the fix coordinates from WeiTuApp, so
		// the expected order is the server's.
		JSONArray near = JSON.parseArray(Host.call("nearHeat.app", "city=%E5%8E%A6%E9%97%A8%E5%B8%82&userid=1&usery="
				+ WeiTuApp.userLat + "&userx=" + WeiTuApp.userLng).getString("Data"));
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < near.size(); i++) {
			ids.add(near.getJSONObject(i).getIntValue("contentId"));
		}
		assertEquals(ids, rowContentIds());
		assertTrue(ids.contains(9)); // 鼓浪屿天主堂, 150 m from the fix
		// The retry text stays hidden once the nearby list has loaded.
		assertEquals(View.GONE, base.findViewById(R.id.home_page_list_view_right_tv_2).getVisibility());

		base.findViewById(R.id.home_page_tv_left).performClick();
		// The left tab brings back the recommended list, whose ids differ from the nearby ones.
		assertNotEquals(ids, rowContentIds());
	}

	@Test
	public void nearbyWithoutFixShowsRetryTextThatLoadsOnceLocated() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Clearing both providers leaves the app with no fix at start.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		startMain(1);
		assertFalse(WeiTuApp.isLocationSucceed);
		base.findViewById(R.id.home_page_tv_right).performClick();
		final View retry = base.findViewById(R.id.home_page_list_view_right_tv_2);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.VISIBLE, base.findViewById(R.id.home_page_list_view_right_tv_1).getVisibility());
		assertEquals(0, rowContentIds().size());

		// Still no fix: the retry gives up after 3 s and shows the text again.
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return retry.getVisibility() == View.VISIBLE;
			}
		});

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.4474);
		fix.setLongitude(118.0675);
		// The current time makes the fix recent.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Runs the main looper so the location listener receives the simulated fix.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(WeiTuApp.isLocationSucceed);
		retry.performClick();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowContentIds().contains(9);
			}
		});
		assertEquals(View.GONE, retry.getVisibility());
	}

	// ---------------------------------------------------------------- job 11: badge and search entries

	@Test
	public void unreadBadgeOpensMessagesAndSearchEntriesOpenSearchScreens() throws Exception {
		startMain(Host.newUser("有新消息"));
		// The first call waits for the badge; the second reads the same drawable once it is
		// present.
		badgeShown(base);
		assertEquals(R.drawable.img_msg_fulled, badgeShown(base));
		base.findViewById(R.id.layout_msg).performClick();
		Intent messages = shadowOf(base).getNextStartedActivity();
		assertEquals(MessageBaseActivity.class.getName(), messages.getComponent().getClassName());
		// The message screen opens with messageFlag 1 and commentFlag 0.
		assertEquals(1, messages.getIntExtra("messageFlag", 0));
		assertEquals(0, messages.getIntExtra("commentFlag", -1));

		base.findViewById(R.id.home_page_search_tv_11).performClick();
		Intent poi = shadowOf(base).getNextStartedActivity();
		assertEquals(PoiSearchActivity.class.getName(), poi.getComponent().getClassName());
		assertTrue(poi.getBooleanExtra("isFromHome", false));
		base.findViewById(R.id.home_page_search_iv_2).performClick();
		Intent speech = shadowOf(base).getNextStartedActivity();
		assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
		assertTrue(speech.getBooleanExtra("isFromHome", false));
	}

	// ---------------------------------------------------------------- job 12: a scenic area

	@Test
	public void scenicAreaShowsRecordsAndTopicsFiltersAndPages() throws Exception {
		startMain(1);
		base.findViewById(R.id.home_page_module_iv_1).performClick();
		// open asserts that the click started this screen, builds it from that intent and waits
		// for its first page.
		final AttractionsModuleActivity area = open(AttractionsModuleActivity.class);
		assertEquals("鼓浪屿", ((TextView) area.findViewById(R.id.tv_title)).getText().toString());
		final PullToRefreshListView plv = (PullToRefreshListView) area.findViewById(R.id.plv);
		final ListView lv = plv.getRefreshableView();
		// One mark per data row. ListView's header and footer report a negative view type and are
		// skipped.
		List<Integer> marks = marks(lv);
		// The first page has 10 rows, with topic image rows at indexes 2 and 7.
		assertEquals(10, marks.size());
		assertEquals(1, (int) marks.get(2));
		assertEquals(1, (int) marks.get(7));
		assertEquals(0, (int) marks.get(0));

		// Pulling up at the end appends page 2.
		pullUp(plv);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return marks(lv).size() > 10;
			}
		});
		// ids covers positions 1 to count-2, so from entry 10 on it holds page 2; with count 22,
		// subList(10, 20) is compared with page 2 of the unfiltered query.
		assertEquals(pageIds("鼓浪屿", 0, 0, 2), ids(lv).subList(10, lv.getAdapter().getCount() - 2));

		// Rows open the record or the topic.
		lv.setSelection(0);
		Host.advance(100);
		lv.performItemClick(null, 1, 0);
		Intent details = shadowOf(area).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(ids(lv).get(0)), details.getStringExtra("contentId"));
		// Position 3 is data index 2, a topic row, so it opens a topic and not a record.
		lv.performItemClick(null, 3, 0);
		Intent topic = shadowOf(area).getNextStartedActivity();
		assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(String.valueOf(ids(lv).get(2)), topic.getStringExtra("topicId"));

		// Type 景点 reloads page 1 with only that type.
		pick(area, R.id.layout_leixing, 1);
		loaded();
		assertEquals("景点", ((TextView) area.findViewById(R.id.tv_type)).getText().toString());
		// recordIds drops topic rows, so only the filtered records are compared.
		assertEquals(pageIds("鼓浪屿", 42, 0, 1), recordIds(lv));
		// Sort 离我最近 reloads page 1 nearest first.
		pick(area, R.id.layout_renqi, 1);
		loaded();
		assertEquals("离我最近", ((TextView) area.findViewById(R.id.tv_renqi)).getText().toString());
		assertEquals(pageIds("鼓浪屿", 42, 2, 1), recordIds(lv));
		assertEquals(View.VISIBLE, plv.getVisibility());
	}

	@Test
	public void scenicAreaWithNothingOfATypeShowsAnEmptyListAndNoMorePages() throws Exception {
		startMain(1);
		base.findViewById(R.id.home_page_module_iv_2).performClick();
		AttractionsModuleActivity area = open(AttractionsModuleActivity.class);
		assertEquals("曾厝垵", ((TextView) area.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView plv = (PullToRefreshListView) area.findViewById(R.id.plv);
		assertTrue(marks(plv.getRefreshableView()).size() > 0);
		pick(area, R.id.layout_leixing, 2); // 酒店
		loaded();
		assertEquals(0, marks(plv.getRefreshableView()).size());
		// Cleared so the toast read below can only come from the pull.
		ShadowToast.reset();
		pullUp(plv);
		assertEquals("已经没有更多了...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scenicAreaOfflineEndsThePullAndShowsTheListAfterAFilter() throws Exception {
		startMain(1);
		base.findViewById(R.id.home_page_module_iv_1).performClick();
		AttractionsModuleActivity area = open(AttractionsModuleActivity.class);
		PullToRefreshListView plv = (PullToRefreshListView) area.findViewById(R.id.plv);
		ConnectivityManager cm = (ConnectivityManager) area.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp(plv);
		// Offline, the pull must end at once and not be left refreshing.
		assertFalse(plv.isRefreshing());
		pick(area, R.id.layout_leixing, 1);
		Host.advance(100);
		// The list stays visible after a filter even when offline.
		assertEquals(View.VISIBLE, plv.getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts as a later launch with a saved user, from the splash screen as the app does. */
	private void startMain(int userId) throws Exception {
		base = main(userId).get();
	}

	static ActivityController<BaseActivity> main(int userId) throws Exception {
		// commit() writes before the splash screen reads the id.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putInt("userId", userId).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Past the splash delay, so the splash has asked for the main screen.
		Host.advance(2100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
		// Built from the splash screen's intent, the way a real launch passes it on.
		final ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class, next).setup().visible();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than one adapter row means data beyond the header has arrived.
				return ((ListView) main.get().findViewById(R.id.home_page_list_view)).getAdapter().getCount() > 1;
			}
		});
		return main;
	}

	/** Waits until the screen's loading dialog is gone (its request answered). */
	static void loaded() throws Exception {
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Waits for the unread-message badge of the home screen and returns its drawable. */
	static int badgeShown(final Activity main) throws Exception {
		final ImageView badge = (ImageView) main.findViewById(R.id.img_msg);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getDrawable() != null;
			}
		});
		// Returns the resource id the badge drawable was created from, so callers compare it with
		// R.drawable values.
		return shadowOf(badge.getDrawable()).getCreatedFromResId();
	}

	/** Starts the screen that the last click asked for. */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		Intent next = shadowOf(base).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, next).setup().visible().get();
		loaded();
		return a;
	}

	private String shownTab() {
		// Runs pending fragment transactions first; assertNull fails if two fragments are visible
		// at once.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String shown = null;
		for (Fragment f : ((FragmentActivity) base).getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull(shown);
				shown = f.getClass().getSimpleName();
			}
		}
		return shown;
	}

	private void back() {
		// A down and an up event together make one key press.
		base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private ListView list() {
		return (ListView) base.findViewById(R.id.home_page_list_view);
	}

	/** Content ids of the home list rows (row views hold no id: read through the app's own click). */
	private List<Integer> rowContentIds() {
		ListView list = list();
		List<Integer> ids = new ArrayList<Integer>();
		// Starts at 1 to skip the header. Each click's intent is popped at once, so ids stay in
		// row order.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, 0);
			ids.add(Integer.parseInt(shadowOf(base).getNextStartedActivity().getStringExtra("contentId")));
		}
		return ids;
	}

	private String rowText(int row, int id) {
		ListView list = list();
		// row + 1 skips the header; a null convertView makes the adapter build a fresh view.
		View v = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Row kinds of the scenic list: 1 = topic image row (module_1), 0 = record row (module_2). */
	private static List<Integer> marks(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemViewType(i) >= 0) {
				View row = a.getView(i, null, lv);
				// Only topic image rows contain img_type.
				l.add(row.findViewById(R.id.img_type) != null ? 1 : 0);
			}
		}
		return l;
	}

	/** Ids of the scenic list rows, read through the app's own row click. */
	private static List<Integer> ids(ListView lv) {
		Activity a = (Activity) lv.getContext();
		List<Integer> l = new ArrayList<Integer>();
		// Skips the header at 0 and the footer at the last position.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			lv.performItemClick(null, i, 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			// Record rows pass contentId and topic rows pass topicId.
			l.add(Integer.parseInt(next.hasExtra("contentId") ? next.getStringExtra("contentId") : next.getStringExtra("topicId")));
		}
		return l;
	}

	private static List<Integer> recordIds(ListView lv) {
		// ids and marks both cover positions 1 to count-2 in order, so index i refers to the same
		// row in each.
		List<Integer> ids = ids(lv), marks = marks(lv), l = new ArrayList<Integer>();
		for (int i = 0; i < ids.size(); i++) {
			if (marks.get(i) == 0) {
				l.add(ids.get(i));
			}
		}
		return l;
	}

	private static List<Integer> pageIds(String scenic, int parentid, int orderby, int pageNo) throws Exception {
		// Mirrors the screen's request, with userLng as userx and userLat as usery, so its order
		// is the expected one.
		JSONObject o = Host.call("categoryContent.app", "userx=" + WeiTuApp.userLng + "&usery=" + WeiTuApp.userLat + "&pageNo="
				+ pageNo + "&scenic=" + URLEncoder.encode(scenic, "UTF-8") + "&parentid=" + parentid + "&orderby=" + orderby);
		JSONArray a = JSON.parseArray(JSON.parseObject(o.getString("Data")).getString("shuju"));
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < a.size(); i++) {
			l.add(a.getJSONObject(i).getIntValue("id"));
		}
		return l;
	}

	/** Opens a filter popup and taps one of its labels. */
	private static void pick(Activity a, int filter, int position) {
		a.findViewById(filter).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.lv);
		// Fails early if the popup has no label at that position.
		assertTrue(lv.getAdapter().getCount() > position);
		// The row view is passed so click listeners that read the view get a real row.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// A pick must close its popup.
		assertFalse(pop.isShowing());
	}

	/** A finger pulling the list up from its end. */
	static void pullUp(PullToRefreshListView plv) {
		ListView lv = plv.getRefreshableView();
		lv.setSelection(lv.getAdapter().getCount() - 2); // the last row (the footer is not selectable)
		Host.advance(100);
		// The drag starts 10 px above the bottom edge and makes ten moves of 40 px each, 20 ms
		// apart, a 400 px pull ending at t + 240.
		float x = plv.getWidth() / 2f, y = plv.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Gives the list time to run the refresh that the pull started.
		Host.advance(500);
	}

	// ---------------------------------------------------------------- the server, over HTTP
}
