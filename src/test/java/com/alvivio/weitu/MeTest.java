/*
 * Drives the me tab of a logged-in user through Robolectric against Host's server: one test per
 * screen the tab opens, plus tests of refusals and empty states. Every test creates its own users
 * and content straight through the server's endpoints (newUser, follow, post). openMe then stores
 * the login as the app would and shows the tab either inside the main screen or alone in a bare
 * activity. A screen is opened by clicking a tab view, taking the intent the host started and
 * building it with start, which settles pending HTTP callbacks; results between screens are passed
 * back by hand with receiveResult. The fields base and me, set by openMe, are what view, text and
 * click read.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.BaseActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.LoginActivity;
import com.alvivio.weitu.activity.SplashActivity;
import com.alvivio.weitu.activity.UserHomeActivity;
import com.alvivio.weitu.homefragment.UserNewFragment;
import com.alvivio.weitu.net.UpLoadData;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The me tab and the screens it opens (profile, edit profile, settings and log out, fans and follows,
 * my records, liked records, feedback, about, rate and share), each for a freshly registered user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MeTest {

	/**
	 * Added to the clock in newUser so users created within the same millisecond still get
	 * distinct phone numbers.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * Controller of the activity hosting the tab, set by openMe; click reads the intents it
	 * started, and a test can pause and resume it.
	 */
	private ActivityController<? extends FragmentActivity> base;
	/**
	 * The tab's fragment, found by openMe; view and text search only its view, so openMe must run
	 * before them.
	 */
	private Fragment me;

	@Before
	public void setUp() {
		// The server is shared; prepare("user") stores user 1, which openMe later overwrites with
		// the test's own user.
		Host.startServer();
		Host.prepare("user");
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void profileTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		// Gender 0 with a 24-pixel avatar; the assertions below expect the female icon and a
		// 24-wide picture.
		int a = newUser("阿青", 0, true);
		Host.call("addComeform.app", "userId=" + a + "&comefrom=" + enc("厦门市"));
		// follow(userId, byuserId): here the new user follows a, and on the next line a follows
		// another user, which gives one fan and one follow.
		follow(newUser("粉丝甲", 1, false), a);
		follow(a, newUser("被关注乙", 1, false));
		openMe(a, true);

		assertEquals("阿青", text(R.id.tv_nickName));
		assertEquals("厦门市", text(R.id.tv_position));
		assertEquals("1", text(R.id.tv_fansNum));
		assertEquals("1", text(R.id.tv_attentionNum));
		// getCreatedFromResId tells which drawable resource the icon was built from.
		assertEquals(R.drawable.img_woman_white, shadowOf(((ImageView) view(R.id.img_sex)).getDrawable()).getCreatedFromResId());
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The avatar loads asynchronously; a width of 24 marks the uploaded picture rather
				// than the 48-wide placeholder.
				return width((ImageView) view(R.id.img_userIcon)) == 24;
			}
		});

		// Each pair is a view of the tab and the simple name of the activity it must start; fans
		// and follows open the same screen.
		Object[][] rows = { { R.id.img_setting, "SettingActivity" }, { R.id.img_userIcon, "SettingUserActivity" },
				{ R.id.layout_fans, "FansActivity" }, { R.id.layout_attention, "FansActivity" },
				{ R.id.layout_record, "MyRecordActivity" }, { R.id.layout_good, "MyFavorite" },
				{ R.id.layout_collection, "CollectionActivity" }, { R.id.layout_advice, "RebackActivity" },
				{ R.id.layout_about, "SettingAboutActivity" } };
		for (Object[] row : rows) {
			Intent i = click((Integer) row[0]);
			// The regex drops everything up to the last dot, so both a full and a leading-dot
			// short class name reduce to the bare name.
			assertEquals(row[1], i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
	}

	@Test
	public void editProfileStoresNameSexCityAndCroppedAvatarAndTheProfileShowsThem() throws Exception {
		int a = newUser("旧名字", 1, false);
		openMe(a, false);
		final Activity edit = start(click(R.id.img_userIcon));
		((EditText) edit.findViewById(R.id.setting_user_info_nick_name_et)).setText("新 名字");
		edit.findViewById(R.id.setting_user_info_sex_rlayout).performClick();
		// Picks female in the dialog that the sex row shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_user_info_sex_female_llayout).performClick();
		assertEquals("女", ((TextView) edit.findViewById(R.id.setting_user_info_sex_tv)).getText().toString());

		edit.findViewById(R.id.setting_user_info_address_rlayout).performClick();
		Intent cityIntent = shadowOf(edit).getNextStartedActivity();
		Activity city = start(cityIntent);
		ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
		// Position 1 of the city list; the assertion below shows that it yields 上海.
		cities.performItemClick(null, 1, 1);
		assertTrue(city.isFinishing());
		// Activities built separately pass no results to each other, so the city screen's result
		// is delivered to the editor by hand.
		shadowOf(edit).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("上海", ((TextView) edit.findViewById(R.id.setting_user_info_address_tv)).getText().toString());

		// The camera writes its photo where the app asked; the crop tool hands back the square.
		edit.findViewById(R.id.setting_user_info_icon_rlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_user_info_icon_camera_llayout).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent carries the file the app wants the photo in; the test writes that file
		// itself.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		// Writes a 320 by 240 green JPEG at that path, as a camera would.
		FileOutputStream out = new FileOutputStream(photo.getPath());
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with no data, since the photo is already on disk; the app answers by starting
		// a crop on the same Uri.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		Bitmap taken = BitmapFactory.decodeFile(crop.getData().getPath());
		// Cuts the centred 240 square, (320 − 240) / 2 = 40 pixels from the left, and scales it to
		// the size the crop intent asked for; the wait below expects 100.
		Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(taken, 40, 0, 240, 240),
				crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		// The cropped square goes back under the "data" extra.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return width((ImageView) edit.findViewById(R.id.setting_user_info_icon_civ)) == 100;
			}
		});

		// The wait ends only once the editor finishes after saving, before the stored profile is
		// read.
		edit.findViewById(R.id.setting_user_info_save_rlayout).performClick();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		JSONObject page = page(a);
		// The space typed in 新 名字 is not in what the server stored.
		assertEquals("新名字", page.getString("realname"));
		// Female is stored as gender 0.
		assertEquals(0, page.getIntValue("gender"));
		assertEquals("上海", page.getString("comeform"));
		// userImage is a path on the server, fetched relative to the base address; the stored
		// avatar keeps the crop's 100-pixel width.
		byte[] stored = Host.fetch(page.getString("userImage"));
		assertEquals(100, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

		// Pausing and resuming the host makes the tab show the edited profile, which the wait then
		// checks.
		base.pause().resume();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.id.tv_position).equals("上海") && width((ImageView) view(R.id.img_userIcon)) == 100;
			}
		});
		assertEquals("新名字", text(R.id.tv_nickName));
		assertEquals(R.drawable.img_woman_white, shadowOf(((ImageView) view(R.id.img_sex)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void settingsEarpieceSwitchIsHonouredByVoicePlayingAndLogOutLeadsToLogin() throws Exception {
		int a = newUser("听筒君", 1, false);
		// The record gives the details screen below something to play.
		int rec = post(a, "听筒模式的记录");
		openMe(a, true);
		Activity settings = start(click(R.id.img_setting));
		assertEquals("听筒君", ((TextView) settings.findViewById(R.id.setting_user_name_tv)).getText().toString());
		ImageView earpiece = (ImageView) settings.findViewById(R.id.setting_earphone_style_iv);
		// One click turns earpiece mode on, shown by the icon and stored in the EarphoneStyle
		// preferences.
		earpiece.performClick();
		assertEquals(R.drawable.setting_earphone_style_yes, shadowOf(earpiece.getDrawable()).getCreatedFromResId());
		assertTrue(settings.getSharedPreferences("EarphoneStyle", 0).getBoolean("EarphoneStyleBln", false));

		// A record's voice now goes to the earpiece even with the phone away from the ear.
		SensorManager sensors = (SensorManager) settings.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no sensors until one is added, so a proximity sensor is registered
		// before the details screen starts.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		start(new Intent(settings, DetailsActivity.class).putExtra("contentId", String.valueOf(rec)));
		// A reading of 5 goes to every listener; with the switch on, the audio mode must still be
		// in-call.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
		AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

		// Log out starts login, finishes both the settings screen and the main screen, and resets
		// the stored id to 0 and the name to empty.
		settings.findViewById(R.id.setting_exit_rlayout).performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(base.get().isFinishing());
		assertEquals(0, prefs().getInt("userId", -1));
		assertEquals("", prefs().getString("nicName", null));

		// A fresh start after log out goes to login instead of the main screen.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2100 ms of looper time, the same advance openMe uses for the splash to start its next
		// screen.
		Host.advance(2100);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fansListPagesByPullingAndARowOpensThatUsersPageAndItsFollows() throws Exception {
		int a = newUser("大V", 1, false);
		int last = 0;
		// Eleven fans, one more than the first page shows, so page two holds exactly one row.
		for (int i = 1; i <= 11; i++) {
			last = newUser("粉丝" + i, 1, false);
			follow(last, a);
		}
		openMe(a, false);
		Activity fans = start(click(R.id.layout_fans));
		assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView plv = (PullToRefreshListView) fans.findViewById(R.id.plv);
		final ListView list = plv.getRefreshableView();
		assertEquals(10, rows(list));
		// Newest fan first: 粉丝11 was created last.
		assertEquals("粉丝11", rowText(list, 0, R.id.tv_nickName));

		// Pulling up past the end asks for page two, which arrives asynchronously.
		pullUp(plv);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 11;
			}
		});
		assertEquals("粉丝1", rowText(list, 10, R.id.tv_nickName));

		// The first data row sits after the header views, so its position is the header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent home = shadowOf(fans).getNextStartedActivity();
		// The user page is keyed by contentUserId, here the id of the last fan.
		assertEquals(last, home.getIntExtra("contentUserId", 0));
		Activity user = start(home);
		assertEquals("粉丝11", ((TextView) user.findViewById(R.id.tv_nickName)).getText().toString());
		// That fan's follows open under the title for another user's list and hold only 大V.
		user.findViewById(R.id.layout_attention).performClick();
		Activity follows = start(shadowOf(user).getNextStartedActivity());
		assertEquals("Ta的关注", ((TextView) follows.findViewById(R.id.tv_title)).getText().toString());
		ListView followList = ((PullToRefreshListView) follows.findViewById(R.id.plv)).getRefreshableView();
		assertEquals(1, rows(followList));
		assertEquals("大V", rowText(followList, 0, R.id.tv_nickName));
	}

	@Test
	public void myRecordsOpenOneMakeOnePrivateAndDeleteOneAfterConfirming() throws Exception {
		int a = newUser("记录者", 1, false);
		// The tag carries the user's id, so the search below matches only this test's records.
		String tag = "私语" + a + "号";
		int older = post(a, tag + "甲");
		int newer = post(a, tag + "乙");
		openMe(a, false);
		Activity records = start(click(R.id.layout_record));
		assertEquals("我的语音", ((TextView) records.findViewById(R.id.tv_title)).getText().toString());
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.plv_myrecord)).getRefreshableView();
		assertEquals(2, rows(list));
		// Newest record first.
		assertEquals(tag + "乙", rowText(list, 0, R.id.tv_address));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent details = shadowOf(records).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(newer), details.getStringExtra("contentId"));

		// row binds a fresh view of row 0 whose toggle is clicked; the wait rebuilds the row until
		// its icon shows private.
		row(list, 0).findViewById(R.id.btn_isopen).performClick();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(((ImageView) row(list, 0).findViewById(R.id.img_isopen)).getDrawable())
						.getCreatedFromResId() == R.drawable.secret_no;
			}
		});
		// The record list (isopen 0) and the tag search, which now finds only the older public
		// record, both confirm the change on the server.
		JSONArray mine = JSON.parseArray(Host.call("myMediaPathList.app", "pageNo=1&userId=" + a).getString("Data"));
		assertEquals(0, mine.getJSONObject(0).getIntValue("isopen"));
		JSONArray found = JSON.parseArray(Host.call("searchByName.app", "tag=" + enc(tag)).getString("Data"));
		assertEquals(1, found.size());
		assertEquals(older, found.getJSONObject(0).getIntValue("contentId"));

		// Deleting the older record needs the dialog's confirm button; the list then shrinks to
		// one row.
		row(list, 1).findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 1;
			}
		});
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// One page remains, and getContent1 answers Return 1 for the deleted record, where a
		// present one gives 0.
		assertEquals(1, Host.call("myMediaPathList.app", "pageNo=1&userId=" + a).getIntValue("totalPage"));
		assertEquals(1, Host.call("getContent1.app", "userId=" + a + "&contentId=" + older).getIntValue("Return"));
	}

	@Test
	public void likedRecordsShowTilesThatOpenTheRecord() throws Exception {
		int a = newUser("点赞者", 1, false);
		int rec = post(newUser("作者", 1, false), "被赞的记录");
		// diaoZhan registers a like by a; Return 0 means it was accepted.
		assertEquals(0, Host.call("diaoZhan.app", "contentId=" + rec + "&userId=" + a).getIntValue("Return"));
		openMe(a, false);
		Activity liked = start(click(R.id.layout_good));
		assertEquals("我的点赞", ((TextView) liked.findViewById(R.id.tv_title)).getText().toString());
		final GridView grid = ((PullToRefreshGridView) liked.findViewById(R.id.pgv)).getRefreshableView();
		assertEquals(1, grid.getAdapter().getCount());
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the record's 16-pixel picture replaces the tile's placeholder.
				return width((ImageView) grid.getChildAt(0).findViewById(R.id.img_favourite_show)) == 16;
			}
		});
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent details = shadowOf(liked).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(rec), details.getStringExtra("contentId"));
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		openMe(newUser("反馈者", 1, false), false);
		Activity reback = start(click(R.id.layout_advice));
		((EditText) reback.findViewById(R.id.et)).setText("地图上的景点能再多一些吗");
		reback.findViewById(R.id.btn_send).performClick();
		// The thank-you toast comes after the request; the screen then finishes.
		Host.until(Host.toast("感谢您的反馈"));
		assertTrue(reback.isFinishing());
	}

	@Test
	public void aboutRateAndShareTheApp() throws Exception {
		openMe(newUser("分享者", 1, false), false);
		Activity about = start(click(R.id.layout_about));
		assertTrue(((TextView) about.findViewById(R.id.about_text)).getText().toString().contains("维途"));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		Intent market = click(R.id.layout_pingfen);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens the app's market page in a new task.
		assertEquals("market://details?id=com.alvivio.weitu", market.getDataString());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// on a device without a store app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		view(R.id.layout_pingfen).performClick();
		assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());

		view(R.id.layout_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.layout_share_wechat_friend).performClick();
		// Sharing answers asynchronously; settle lets its toast appear.
		Host.settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.layout_share_cancle).performClick();
		assertFalse(share.isShowing());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void emptyNicknameIsRefusedAndSavingWithoutANewAvatarKeepsTheOldOne() throws Exception {
		// Registered with an avatar, so there is one to keep.
		int a = newUser("有头像", 1, true);
		String avatar = page(a).getString("userImage");
		openMe(a, false);
		final Activity edit = start(click(R.id.img_userIcon));
		EditText name = (EditText) edit.findViewById(R.id.setting_user_info_nick_name_et);
		// Blank input counts as empty: saving is refused with a toast and the editor stays open.
		name.setText("  ");
		edit.findViewById(R.id.setting_user_info_save_rlayout).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// A cancelled camera starts no crop.
		edit.findViewById(R.id.setting_user_info_icon_rlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_user_info_icon_camera_llayout).performClick();
		// A cancelled camera result must start no crop.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(edit).getNextStartedActivity());

		name.setText("改了名");
		edit.findViewById(R.id.setting_user_info_save_rlayout).performClick();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("改了名", page(a).getString("realname"));
		// Without a new picture the stored avatar path is unchanged.
		assertEquals(avatar, page(a).getString("userImage"));
	}

	@Test
	public void emptyListsSayWhyAndPullingPastTheLastPageSaysNoMore() throws Exception {
		openMe(newUser("新人", 1, false), false);
		Activity follows = start(click(R.id.layout_attention));
		assertEquals("我的关注", ((TextView) follows.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView plv = (PullToRefreshListView) follows.findViewById(R.id.plv);
		// A new user follows nobody; pulling up on the empty list reports at once that there is
		// nothing more.
		assertEquals(0, rows(plv.getRefreshableView()));
		pullUp(plv);
		assertEquals("已经没有更多了...", ShadowToast.getTextOfLatestToast());

		Activity records = start(click(R.id.layout_record));
		// Empty record and like lists show a message instead of rows.
		assertEquals("还未发布任何语音", ((TextView) records.findViewById(R.id.tv_message)).getText().toString());
		assertEquals(View.VISIBLE, records.findViewById(R.id.tv_message).getVisibility());
		Activity liked = start(click(R.id.layout_good));
		assertEquals("还未赞过任何话题", ((TextView) liked.findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void cancellingTheDeleteKeepsTheRecordAndOthersRecordsHaveNoOwnerButtons() throws Exception {
		int a = newUser("谨慎者", 1, false);
		int rec = post(a, "留着的记录");
		openMe(a, false);
		Activity records = start(click(R.id.layout_record));
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.plv_myrecord)).getRefreshableView();
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		// Cancel in the delete dialog keeps both the row and the record, which getContent1 still
		// finds with Return 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
		Host.settle();
		assertEquals(1, rows(list));
		assertEquals(0, Host.call("getContent1.app", "userId=" + a + "&contentId=" + rec).getIntValue("Return"));

		int b = newUser("别人", 1, false);
		post(b, "别人的记录");
		// Another user's page is built directly from contentUserId.
		Activity home = start(new Intent(records, UserHomeActivity.class).putExtra("contentUserId", b));
		home.findViewById(R.id.layout_record).performClick();
		Activity theirs = start(shadowOf(home).getNextStartedActivity());
		assertEquals("Ta的语音", ((TextView) theirs.findViewById(R.id.tv_title)).getText().toString());
		ListView their = ((PullToRefreshListView) theirs.findViewById(R.id.plv_myrecord)).getRefreshableView();
		// On another user's records the delete and privacy buttons are hidden.
		assertEquals(View.GONE, row(their, 0).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.GONE, row(their, 0).findViewById(R.id.btn_isopen).getVisibility());
	}

	@Test
	public void emptyFeedbackIsRefusedWithoutARequest() throws Exception {
		openMe(newUser("沉默者", 1, false), false);
		Activity reback = start(click(R.id.layout_advice));
		((EditText) reback.findViewById(R.id.et)).setText("   ");
		// The latest dialog is kept from before the click; an unchanged one afterwards means
		// sending showed no progress dialog and so made no request.
		Dialog before = ShadowDialog.getLatestDialog();
		reback.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertFalse(reback.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Logs the user in as the app keeps it and goes through the start towards the main screen; then
	 * opens the me tab there (inBase) or hosts the tab's fragment alone, as the main screen adds it.
	 */
	private void openMe(int userId, boolean inBase) throws Exception {
		// The app reads the user from the userInfo preferences, so id, name and avatar path are
		// copied there from the server's profile before the splash starts.
		JSONObject page = page(userId);
		prefs().edit().putInt("userId", userId).putString("nicName", page.getString("realname"))
				.putString("userIcon", page.getString("userImage")).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.advance(2100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// With a user stored, the splash must lead to the main screen.
		assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
		if (inBase) {
			// The main screen is built from the splash's own intent, and its me button switches to
			// the tab.
			base = Robolectric.buildActivity(BaseActivity.class, next).setup().visible();
			base.get().findViewById(R.id.btn_wo).performClick();
		} else {
			base = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
			// Outside the main screen, the fragment is added to the content root of a bare
			// FragmentActivity.
			base.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserNewFragment())
					.commit();
		}
		// Lets the fragment's first loads finish before it is looked up.
		Host.settle();
		// JUnit makes a new instance for each test, so me stays null unless a UserNewFragment is
		// found, and the assertion catches that.
		for (Fragment f : base.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof UserNewFragment) {
				me = f;
			}
		}
		assertNotNull(me);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	private View view(int id) {
		return me.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Clicks a view of the me tab and returns the screen it starts. */
	private Intent click(int id) {
		view(id).performClick();
		Intent i = shadowOf(base.get()).getNextStartedActivity();
		// A click that starts nothing fails here rather than later.
		assertNotNull(i);
		return i;
	}

	/** Data rows of a list (without the pull-to-refresh header and footer). */
	static int rows(ListView list) {
		// Example: an adapter count of 12 with one header and one footer gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a data row, bound as the list binds it. */
	static View row(ListView list, int index) {
		// A null convertView makes the adapter bind a new view on each call, so waits that poll
		// row(...) see the current data.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	static String rowText(ListView list, int index, int id) {
		return ((TextView) row(list, index).findViewById(id)).getText().toString();
	}

	/** Pulls a list up from its end, the way a finger does, past the point that loads more. */
	static void pullUp(PullToRefreshListView plv) {
		ListView list = plv.getRefreshableView();
		// Scrolls to the last item and lays out, so the list is at its end when the drag starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = plv.getWidth() / 2f, y = plv.getHeight() - 20;
		// The finger goes down 20 px above the bottom, moves up 40 px every 10 ms ten times (400
		// px in all), then lifts at 120 ms.
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Builds and shows the screen an intent starts. */
	static Activity start(Intent intent) throws Exception {
		// Settling after setup lets the screen's first network loads land before the test inspects
		// it.
		Activity a = Robolectric.buildActivity(Host.activityClass(intent), intent).setup().visible().get();
		Host.settle();
		return a;
	}

	/** The width of the bitmap an image view shows (the placeholders are 48 wide). */
	static int width(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			// Gives -1 when nothing, or a drawable other than a bitmap, is shown, so a wait for a
			// width keeps going.
			return -1;
		}
		return ((BitmapDrawable) d).getBitmap().getWidth();
	}

	static JSONObject page(int userId) throws Exception {
		// mypage1 wraps the profile as a JSON string in Data, which is parsed again here.
		return JSON.parseObject(Host.call("mypage1.app", "userId=" + userId).getString("Data"));
	}

	/** Registers a user (with a 24x24 avatar if asked) and returns its id. */
	static int newUser(String name, int gender, boolean avatar) throws Exception {
		// Eight digits from the clock times ten plus the counter: 1234567890123 × 10 + 1 leaves
		// 78901231 after the modulo, giving phone 13678901231.
		String phone = "136" + String.format("%08d", (System.currentTimeMillis() * 10 + SEQ.incrementAndGet()) % 100000000L);
		// judge=0 asks for a registration code, which sms(0, phone) then reads.
		assertEquals(0, Host.call("identifyingCode.app", "judge=0&phone=" + phone).getIntValue("Return"));
		Map<String, String> p = new HashMap<String, String>();
		p.put("phone", phone);
		p.put("password", "123456");
		p.put("code", Host.sms(0, phone));
		p.put("realname", name);
		p.put("gender", String.valueOf(gender));
		Map<String, File> files = new HashMap<String, File>();
		// When asked for, the avatar goes as the multipart file field named file.
		if (avatar) {
			files.put("file", png(24, Color.RED));
		}
		// Registration goes through the app's own multipart upload, unlike Host.newUser's plain
		// GET.
		assertEquals(0, JSON.parseObject(UpLoadData.uploadFile("register1.app", p, files)).getIntValue("Return"));
		JSONObject login = Host.call("login1.app", "username=" + phone + "&password=123456");
		return JSON.parseObject(login.getString("Data")).getIntValue("userId");
	}

	static void follow(int userId, int byuserId) throws Exception {
		assertEquals(0, Host.call("attention.app", "userId=" + userId + "&byuserId=" + byuserId).getIntValue("Return"));
	}

	/** Publishes a public record of the user through topic.app (as RecordActivity does) and returns its id. */
	static int post(int userId, String tag) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", String.valueOf(userId));
		// Text fields are URL-encoded here before the upload.
		p.put("tag", enc(tag));
		p.put("tagName", enc("曾厝垵"));
		p.put("coordinate", "118.13,24.43");
		p.put("city", enc("厦门市"));
		p.put("isopen", enc("公开"));
		p.put("videoTime", "3.0");
		Map<String, File> files = new HashMap<String, File>();
		// A 16-pixel blue picture, which the liked-tiles test waits for by width, and 64 zero
		// bytes as the voice, each sent under its file name as key.
		files.put("velrinex0.jpg", png(16, Color.BLUE));
		File audio = File.createTempFile("weituSound", ".aac");
		FileOutputStream sound = new FileOutputStream(audio);
		sound.write(new byte[64]);
		sound.close();
		files.put("weituSound.aac", audio);
		JSONObject reply = JSON.parseObject(UpLoadData.uploadFile("topic.app", p, files));
		// The reply text is the assertion message, so a refusal shows the server's answer.
		assertEquals(reply.toString(), 0, reply.getIntValue("Return"));
		return reply.getIntValue("id");
	}

	/** A small real PNG file of one colour. */
	static File png(int size, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("img", ".png");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality value of 100 does not change the file.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
