/*
 * Drives the record-details screens under Robolectric against the in-process server that Host
 * starts, checking each user action both on screen and in the server's own replies. Each test puts
 * a fresh user into WeiTuApp's static fields and opens DetailsActivity with a contentId extra. It
 * then clicks views and compares the UI with what Host.call and Reports return. Screens that a
 * click launches are not started for real: next() takes the recorded Intent and the test builds
 * the target activity from it. Asynchronous replies are awaited through Callable conditions passed
 * to Host.until, and Host.advance moves the clock that timers run on.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.CollectionActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.DetailsCommentActivity;
import com.alvivio.weitu.activity.DetailsCommentGoodActivity;
import com.alvivio.weitu.activity.FansActivity;
import com.alvivio.weitu.activity.ImagePagerActivity;
import com.alvivio.weitu.activity.MyFavorite;
import com.alvivio.weitu.activity.MyRecordActivity;
import com.alvivio.weitu.activity.PlanningActivity;
import com.alvivio.weitu.activity.ReportActivity;
import com.alvivio.weitu.activity.SpecialTopicActivity;
import com.alvivio.weitu.activity.UserHomeActivity;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.net.UpLoadData;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import server.Reports;

/**
 * A record: its details, voice, photos, place, likes, comments, likers, report, share and author,
 * opened with the Intent the home list builds, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RecordDetailsTest {

	/**
	 * Runs before every test, so each one starts with the server up and prepared. Tests that point
	 * NetMethod.baseNetAddress elsewhere call Host.startServer again so that their later steps
	 * reach the server.
	 */
	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.prepare("user");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void opensRecordWithPicturesTextAuthorPlaceAndTopic() throws Exception {
		// Signing in comes before opening because the activity reads the user from WeiTuApp's
		// static fields.
		signIn("读者");
		DetailsActivity a = open("1");
		ViewPager pager = a.findViewById(R.id.details_center_vp_img);
		ViewGroup dots = a.findViewById(R.id.details_center_viewGroup);
		// Record 1 has two photos, so the pager and the dot row each hold two entries, one dot per
		// page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// Turning to page 1 moves the highlight: dot 1 gets the "yes" drawable and dot 0 goes back
		// to "no".
		pager.setCurrentItem(1);
		assertEquals(R.drawable.home_page_subject_img_yes, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.home_page_subject_img_no, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals("日光岩上看整座岛", text(a, R.id.details_center_tv_theme));
		assertEquals("2015-03-20 09:10", text(a, R.id.details_center_tv_date));
		assertEquals("鹭岛小北", text(a, R.id.details_center_tv_user_name));
		assertEquals("日光岩", text(a, R.id.details_center_tv_address));
		assertEquals("思明区鼓浪屿晃岩路62号", text(a, R.id.details_center_tv_address_detail));
		// This viewer has never liked record 1, so the like icon starts in its normal state.
		assertEquals(R.drawable.img_2_details_good_normal, res(a, R.id.details_bottom_img_good));
		TextView theme = a.findViewById(R.id.details_center_tv_theme);
		// Each click on the theme toggles it: after the first click the text is cut to one line
		// and the label reads 展开; the second click switches the label to 收起.
		theme.performClick();
		assertEquals(1, theme.getMaxLines());
		assertEquals("展开", text(a, R.id.details_center_tv_theme_1));
		theme.performClick();
		assertEquals("收起", text(a, R.id.details_center_tv_theme_1));
		assertEquals("鼓浪屿音乐之旅", text(a, R.id.details_center_tv_subject));
		// Tapping the topic row only records an Intent, which carries the topic id as the string
		// "1".
		a.findViewById(R.id.details_center_rlayout_subject).performClick();
		Intent next = next(a, SpecialTopicActivity.class);
		assertEquals("1", next.getStringExtra("topicId"));
	}

	@Test
	public void playsVoiceWithCountdownPauseResumeAndEarpiece() throws Exception {
		signIn("听众");
		Context app = RuntimeEnvironment.getApplication();
		// Turns the earpiece preference on and adds a proximity sensor, so that the activity has a
		// sensor to listen to and a later proximity event can switch the audio route.
		app.getSharedPreferences("EarphoneStyle", 0).edit().putBoolean("EarphoneStyleBln", true).commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		// Registers a 3000 ms clip for the local path, so the shadow player reports that length.
		// Deleting the file forces the activity to download the voice before it plays.
		String local = voice("media/voice_1.wav", 3000);
		new File(local).delete();
		final DetailsActivity a = open("1");
		a.findViewById(R.id.details_center_rlayout_record).performClick();
		Host.until(playing(a));
		// The downloaded copy must be byte-for-byte as long as the server's stub file.
		assertEquals(new File("stubs/server/media/voice_1.wav").length(), new File(local).length());
		// The countdown shows whole seconds left: 3000 ms reads 3', and each advanced second takes
		// one off.
		assertEquals("3'", text(a, R.id.details_center_tv_time));
		MediaPlayer p = player(a);
		assertTrue(p.isPlaying());
		// A proximity reading of 5 sets the audio manager to MODE_IN_CALL and raises the earpiece
		// toast.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
		assertEquals(AudioManager.MODE_IN_CALL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
		assertEquals("开启听筒模式", ShadowToast.getTextOfLatestToast());
		Host.advance(1000);
		assertEquals("2'", text(a, R.id.details_center_tv_time));
		// The second tap pauses playback and shows details_play_4. The countdown then stays frozen
		// at 2' through the 2000 ms that follow.
		a.findViewById(R.id.details_center_rlayout_record).performClick();
		assertFalse(player(a).isPlaying());
		assertEquals(R.drawable.details_play_4, res(a, R.id.details_center_iv_play));
		Host.advance(2000);
		assertEquals("2'", text(a, R.id.details_center_tv_time));
		// The third tap resumes playback: the 2 seconds left tick down to 1' and then the clip
		// ends.
		a.findViewById(R.id.details_center_rlayout_record).performClick();
		assertTrue(player(a).isPlaying());
		Host.advance(1000);
		assertEquals("1'", text(a, R.id.details_center_tv_time));
		Host.advance(1000);
		// When the clip ends, the time view is hidden and the activity's mediaPlayer field is
		// nulled. The player captured earlier as p has reached END, meaning it was released.
		assertEquals(View.GONE, a.findViewById(R.id.details_center_tv_time).getVisibility());
		assertNull(player(a));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	@Test
	public void leavingAfterThePhotoViewerStopsTheVoice() throws Exception {
		signIn("回看者");
		// A proximity sensor is needed so the activity registers a listener; the last assert
		// checks that the listener is removed again.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		voice("media/voice_1.wav", 3000);
		ActivityController<DetailsActivity> page = opened("1");
		DetailsActivity a = page.get();
		a.findViewById(R.id.details_center_rlayout_record).performClick();
		Host.until(playing(a));
		MediaPlayer p = player(a);
		((ViewPager) a.findViewById(R.id.details_center_vp_img)).getChildAt(0).performClick();
		page.pause().stop().restart().resume();
		assertTrue(p.isPlaying());
		// Leaving for real after coming back releases the player and unregisters the sensor
		// listener.
		page.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		assertFalse(shadowOf(sensors).hasListener(a));
	}

	@Test
	public void showsPhotosFullScreenAndGoesToThePlace() throws Exception {
		signIn("看客");
		DetailsActivity a = open("1");
		ViewPager pager = a.findViewById(R.id.details_center_vp_img);
		// Tapping the second photo sends its index, 1, to the viewer.
		pager.getChildAt(1).performClick();
		Intent photos = next(a, ImagePagerActivity.class);
		assertEquals(1, photos.getIntExtra("image_index", -1));
		// The viewer built from that Intent opens on page 1, and its indicator reads index + 1
		// over the photo count, here "2/2".
		Activity viewer = Robolectric.buildActivity(ImagePagerActivity.class, photos).setup().visible().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", text(viewer, R.id.indicator));
		a.findViewById(R.id.details_center_rlayout_position).performClick();
		Intent place = next(a, PlanningActivity.class);
		// The place extra is "latitude,longitude", and the address is the place name.
		assertEquals("24.4447,118.0672", place.getStringExtra("place"));
		assertEquals("日光岩", place.getStringExtra("address"));
		Activity planning = Robolectric.buildActivity(PlanningActivity.class, place).setup().visible().get();
		assertEquals("日光岩", text(planning, R.id.tv_address));
		// Registers an activity that handles geo VIEW intents, so the route button on the planning
		// screen finds a handler to start.
		installMapApp();
		planning.findViewById(R.id.planing_type).performClick();
		Intent route = shadowOf(planning).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The place name is percent-encoded in the URI; the replace turns it back into text so the
		// whole URI can be compared at once.
		assertEquals("geo:0,0?q=24.4447,118.0672(日光岩)", route.getData().toString().replace("%E6%97%A5%E5%85%89%E5%B2%A9", "日光岩"));
	}

	@Test
	public void likesAndUnlikesOnDetailsAndCommentScreen() throws Exception {
		signIn("点赞者");
		final DetailsActivity a = open("3");
		// The baseline like count is read from the server's "count" field, not from the screen.
		int before = likes("3");
		a.findViewById(R.id.details_bottom_btn_good).performClick();
		// The icon changes only once the server has answered, so the test waits for it before
		// checking the toast and the count.
		Host.until(resIs(a, R.id.details_bottom_img_good, R.drawable.img_2_details_good_pressed));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, likes("3"));
		// A second tap on the button undoes the like, and the server count drops back to the
		// baseline.
		a.findViewById(R.id.details_bottom_btn_good).performClick();
		Host.until(resIs(a, R.id.details_bottom_img_good, R.drawable.img_2_details_good_normal));
		assertEquals(before, likes("3"));
		final DetailsCommentActivity c = comments(a);
		// The comment screen puts one space before the count at first and two after a like; with a
		// baseline of 4 it shows " 4", then "  5", then "  4".
		assertEquals(" " + before, text(c, R.id.details_comment_center_good_0_tv_num));
		c.findViewById(R.id.details_comment_bottom_btn_good).performClick();
		Host.until(resIs(c, R.id.details_comment_bottom_img_good, R.drawable.img_2_details_good_pressed));
		assertEquals("  " + (before + 1), text(c, R.id.details_comment_center_good_0_tv_num));
		assertEquals(before + 1, likes("3"));
		c.findViewById(R.id.details_comment_bottom_btn_good).performClick();
		Host.until(resIs(c, R.id.details_comment_bottom_img_good, R.drawable.img_2_details_good_normal));
		assertEquals("  " + before, text(c, R.id.details_comment_center_good_0_tv_num));
		assertEquals(before, likes("3"));
	}

	@Test
	public void readsPagedCommentsThenCommentsWithEmojiAndReplies() throws Exception {
		int other = Host.newUser("评论员");
		// Another user posts 11 comments, so record 5 holds more than one page of ten.
		for (int i = 0; i < 11; i++) {
			Host.call("comment.app?userId=" + other + "&contendId=5&plcontent=" + i);
		}
		int me = signIn("回复者");
		final DetailsCommentActivity c = comments(open("5"));
		final ListView list = ((PullToRefreshListView) c.findViewById(R.id.details_comment_center_ptrl_comment_details))
				.getRefreshableView();
		final int total = commentCount("5");
		// The adapter count includes two rows that are not comments, so 10 comments here means
		// exactly the first page.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Pulling up loads page two, which grows the list to min(total, 20) comments. With 11
		// comments in total that is 11.
		pullUp(c, R.id.details_comment_center_ptrl_comment_details);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - 2 == Math.min(total, 20);
			}
		});
		c.findViewById(R.id.details_comment_bottom_btn_discuss).performClick();
		EditText reply = c.findViewById(R.id.et_reply);
		reply.setText("好听");
		// The cursor is put after both characters, so the emoji is inserted at the end of the
		// text.
		reply.setSelection(2);
		c.findViewById(R.id.btn_expression).performClick();
		// Advancing 100 ms lets the expression panel appear before its grid is read.
		Host.advance(100);
		GridView emoji = c.findViewById(R.id.gw_expression);
		assertEquals(100, emoji.getAdapter().getCount());
		// Picking the first of the 100 emoji inserts its code, [e1001], at the cursor.
		emoji.performItemClick(null, 0, 0);
		assertEquals("好听[e1001]", reply.getText().toString());
		c.findViewById(R.id.btn_send).performClick();
		Host.until(Host.toast("评论成功"));
		// The server lists the newest comment first, and in the adapter it sits at position 1.
		JSONObject top = firstComment("5");
		assertEquals("好听[e1001]", top.getString("plcontent"));
		assertEquals(me, top.getIntValue("userId"));
		assertEquals("好听[e1001]", rowText(list, 1));
		// Position 2 is the next comment, one by 评论员. The dialog's positive button starts a reply,
		// which sets the hint to 回复 plus that user's nickname.
		list.performItemClick(null, 2, 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.advance(200);
		assertEquals("回复评论员", reply.getHint().toString());
		reply.setText("谢谢");
		c.findViewById(R.id.btn_send).performClick();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A reply is stored and shown with the 回复<name>: prefix in front of the text
				// typed.
				return "回复评论员:谢谢".equals(rowText(list, 1));
			}
		});
		assertEquals("回复评论员:谢谢", firstComment("5").getString("plcontent"));
	}

	@Test
	public void seesAllLikersAndFollowsAndUnfollowsOne() throws Exception {
		// Six users like record 13, and liker keeps the last one created, which is the newest.
		int liker = 0;
		for (int i = 0; i < 6; i++) {
			liker = Host.newUser("赞友" + i);
			Host.call("diaoZhan.app?contentId=13&userId=" + liker);
		}
		int me = signIn("关注者");
		DetailsCommentActivity c = comments(open("13"));
		// With these six likers the icon_6 slot is visible, and tapping it opens the full list of
		// likers.
		View all = c.findViewById(R.id.details_comment_center_good_img_user_icon_6);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		Intent intent = next(c, DetailsCommentGoodActivity.class);
		final Activity g = Robolectric.buildActivity(DetailsCommentGoodActivity.class, intent).setup().visible().get();
		final ListView list = ((PullToRefreshListView) g.findViewById(R.id.details_comment_good_pulltorefresh))
				.getRefreshableView();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() > 2;
			}
		});
		// Child 1 is the first liker row, the newest liker, 赞友5.
		View row = list.getChildAt(1);
		assertEquals("赞友5", ((TextView) row.findViewById(R.id.good_tv_nickName)).getText().toString());
		final TextView follow = row.findViewById(R.id.good_attention_tv);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		Host.until(textIs(follow, "已关注"));
		// likerFlag reads the server's flagAttention for that liker as the viewer sees it: 1 after
		// a follow and 0 after an unfollow.
		assertEquals(1, likerFlag("13", me, liker));
		follow.performClick();
		Host.until(textIs(follow, "+关注"));
		assertEquals(0, likerFlag("13", me, liker));
		// Tapping the row opens that liker's home page, with their id in contentUserId.
		list.performItemClick(row, 1, 0);
		assertEquals(liker, next(g, UserHomeActivity.class).getIntExtra("contentUserId", 0));
	}

	@Test
	public void reportsTheRecordAndAComment() throws Exception {
		signIn("举报人");
		DetailsActivity a = open("1");
		a.findViewById(R.id.details_top_actionbar_btn_report).performClick();
		final Activity r = Robolectric.buildActivity(ReportActivity.class, next(a, ReportActivity.class)).setup().get();
		// Two reasons are chosen; the server keeps them comma-joined in one description, in the
		// order that the assert shows.
		r.findViewById(R.id.layout_4).performClick();
		r.findViewById(R.id.layout_2).performClick();
		r.findViewById(R.id.btn_ok).performClick();
		Host.until(finished(r));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> kept = lastReport();
		assertEquals("content", kept.get("kind"));
		assertEquals("1", kept.get("contentId"));
		assertEquals("谣言,暴力", kept.get("description"));
		DetailsCommentActivity c = comments(a);
		ListView list = ((PullToRefreshListView) c.findViewById(R.id.details_comment_center_ptrl_comment_details))
				.getRefreshableView();
		Host.until(listFilled(list));
		String said = rowText(list, 1);
		// Tapping a comment opens a choice dialog, and its negative button leads to the report
		// screen for that comment.
		list.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.advance(200);
		final Activity rc = Robolectric.buildActivity(ReportActivity.class, next(c, ReportActivity.class)).setup().get();
		// Choosing layout_7 on its own stores the description 其他.
		rc.findViewById(R.id.layout_7).performClick();
		rc.findViewById(R.id.btn_ok).performClick();
		Host.until(finished(rc));
		kept = lastReport();
		assertEquals("comment", kept.get("kind"));
		assertEquals(said, kept.get("plContent"));
		assertEquals("其他", kept.get("description"));
	}

	@Test
	public void sharesTheRecord() throws Exception {
		signIn("分享者");
		DetailsActivity a = open("4");
		a.findViewById(R.id.details_top_actionbar_btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_share_wechat_friend).performClick();
		Host.until(Host.toast("分享成功"));
		// After a successful share the share dialog is still showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void opensTheAuthorsPageAndTheirLists() throws Exception {
		signIn("访客");
		DetailsActivity a = open("2");
		// Record 2 belongs to user 2, not to the signed-in viewer, so the avatar opens that user's
		// home page.
		a.findViewById(R.id.details_center_img_user_icon).performClick();
		Intent intent = next(a, UserHomeActivity.class);
		assertEquals(2, intent.getIntExtra("contentUserId", 0));
		final Activity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().visible().get();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "阿青".equals(text(home, R.id.tv_nickName));
			}
		});
		// The fan and follow counts are checked against the server's own mypage1 reply rather than
		// against fixed numbers.
		JSONObject page = JSON.parseObject(Host.call("mypage1.app?userId=2").getString("Data"));
		assertEquals(page.getString("fensi"), text(home, R.id.tv_fansNum));
		assertEquals(page.getString("guanzhu"), text(home, R.id.tv_attentionNum));
		assertEquals("厦门市", text(home, R.id.tv_position));
		home.findViewById(R.id.layout_record).performClick();
		assertEquals("2", next(home, MyRecordActivity.class).getStringExtra("userId"));
		home.findViewById(R.id.layout_good).performClick();
		assertEquals("2", next(home, MyFavorite.class).getStringExtra("userId"));
		// FansActivity serves both lists, with isFans choosing which one. Here userId is an int
		// extra, while the other screens take it as a string.
		home.findViewById(R.id.layout_fans).performClick();
		Intent fans = next(home, FansActivity.class);
		assertTrue(fans.getBooleanExtra("isFans", false));
		assertEquals(2, fans.getIntExtra("userId", 0));
		home.findViewById(R.id.layout_attention).performClick();
		Intent follows = next(home, FansActivity.class);
		assertFalse(follows.getBooleanExtra("isFans", true));
		assertEquals(2, follows.getIntExtra("userId", 0));
		home.findViewById(R.id.layout_collection).performClick();
		assertEquals("2", next(home, CollectionActivity.class).getStringExtra("userId"));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void unknownRecordLeavesThePageEmptyAndOnlyBackWorks() throws Exception {
		signIn("迷路者");
		// The Intent is built by hand because open() waits for an author name, and an unknown
		// record never fills one in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
		intent.putExtra("contentId", "99999");
		DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().visible().get();
		Host.settle();
		assertEquals("", text(a, R.id.details_center_tv_user_name));
		// With no record loaded, neither the comment button nor the report button starts a screen.
		a.findViewById(R.id.details_bottom_btn_discuss).performClick();
		a.findViewById(R.id.details_top_actionbar_btn_report).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.details_top_actionbar_btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void likingWhatTheServerAlreadyHasOnlyShowsItsMessage() throws Exception {
		int me = signIn("重复点赞");
		final DetailsActivity a = open("6");
		// The server records the like after the page has loaded, so the page still shows the
		// record as not liked. The tap only brings back the server's message, and the icon stays
		// normal.
		Host.call("diaoZhan.app?contentId=6&userId=" + me);
		a.findViewById(R.id.details_bottom_btn_good).performClick();
		Host.until(Host.toast("已经赞过了"));
		assertEquals(R.drawable.img_2_details_good_normal, res(a, R.id.details_bottom_img_good));
	}

	@Test
	public void ownAvatarOpensNothing() throws Exception {
		// The viewer is made user 1, whom this test treats as the author of record 1, so tapping
		// the avatar starts nothing.
		WeiTuApp.userId = 1;
		DetailsActivity a = open("1");
		a.findViewById(R.id.details_center_img_user_icon).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedVoiceDownloadIsToldAndLeavesNoFileThenTapsDownloadAgain() throws Exception {
		signIn("断网者");
		// The local path depends on NetMethod.baseNetAddress, so it is worked out before that
		// address is changed below.
		String local = voice("media/voice_2.wav", 2000);
		new File(local).delete();
		DetailsActivity a = open("2");
		// Points the client at an address it cannot reach, so the download fails. The finally
		// block starts the server again even if the wait throws.
		NetMethod.baseNetAddress = "http://127.0.0.1:1/";
		try {
			a.findViewById(R.id.details_center_rlayout_record).performClick();
			Host.until(Host.toast("语音下载失败"));
		} finally {
			Host.startServer();
		}
		// A failed download must leave no partial file behind.
		assertFalse(new File(local).exists());
		// Two taps follow the failure before the test waits for playback to start.
		a.findViewById(R.id.details_center_rlayout_record).performClick();
		a.findViewById(R.id.details_center_rlayout_record).performClick();
		Host.until(playing(a));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		signIn("沉默者");
		DetailsCommentActivity c = comments(open("7"));
		int before = commentCount("7");
		c.findViewById(R.id.details_comment_bottom_btn_discuss).performClick();
		c.findViewById(R.id.btn_send).performClick();
		Host.settle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The refused comment never reaches the server, so the count is unchanged.
		assertEquals(before, commentCount("7"));
	}

	@Test
	public void followingSomeoneAlreadyFollowedOnlySaysSo() throws Exception {
		int liker = Host.newUser("老朋友");
		Host.call("diaoZhan.app?contentId=14&userId=" + liker);
		int me = signIn("老粉丝");
		ListView list = likers("14");
		// The follow is made on the server after the list has loaded, so the row still reads +关注.
		// The tap gets only the server's message, and the text stays the same.
		Host.call("attention.app?userId=" + me + "&byuserId=" + liker);
		TextView follow = list.getChildAt(1).findViewById(R.id.good_attention_tv);
		follow.performClick();
		Host.until(Host.toast("已经关注"));
		assertEquals("+关注", follow.getText().toString());
	}

	@Test
	public void reusedLikerRowFollowsItsOwnLiker() throws Exception {
		// Maps each nickname to its user id, so a recycled row can be traced back to the liker it
		// shows now.
		Map<String, Integer> likers = new TreeMap<String, Integer>();
		for (int i = 0; i < 10; i++) {
			likers.put("滑友" + i, Host.newUser("滑友" + i));
			Host.call("diaoZhan.app?contentId=12&userId=" + likers.get("滑友" + i));
		}
		int me = signIn("滑动者");
		// The viewer likes last, so the first row is the viewer's own, and its follow button is
		// hidden.
		Host.call("diaoZhan.app?contentId=12&userId=" + me);
		ListView list = likers("12");
		// the viewer's own row, the newest, scrolls off the top and comes back further down as another liker's
		View row = list.getChildAt(1);
		TextView follow = row.findViewById(R.id.good_attention_tv);
		assertEquals(View.GONE, follow.getVisibility());
		// Scrolls one row height at a time, at most three times, until that same view is reused at
		// a position further down.
		for (int i = 0; i < 3 && list.getPositionForView(row) <= 1; i++) {
			list.scrollListBy(row.getHeight());
			Host.settle();
		}
		assertTrue(list.getPositionForView(row) > 1);
		// The liker is read from the name now shown in the reused row. Its follow button must be
		// visible again and must follow that liker, not the viewer.
		int liker = likers.get(((TextView) row.findViewById(R.id.good_tv_nickName)).getText().toString());
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		Host.until(textIs(follow, "已关注"));
		assertEquals(1, likerFlag("12", me, liker));
	}

	@Test
	public void failedLikersPageIsAskedForAgain() throws Exception {
		// Eleven likers fill more than one page of ten.
		for (int i = 0; i < 11; i++) {
			Host.call("diaoZhan.app?contentId=15&userId=" + Host.newUser("翻页" + i));
		}
		signIn("翻页者");
		final ListView list = likers("15");
		Activity g = (Activity) list.getContext();
		NetMethod.baseNetAddress = "http://127.0.0.1:1/";
		try {
			pullUp(g, R.id.details_comment_good_pulltorefresh);
			Host.until(Host.toast("请求失败"));
		} finally {
			Host.startServer();
		}
		// Once the server is back, a second pull asks for the page that failed, and the list grows
		// past ten likers.
		pullUp(g, R.id.details_comment_good_pulltorefresh);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - 2 > 10;
			}
		});
	}

	@Test
	public void reportWithoutReasonIsRefused() throws Exception {
		// Reports are counted first so the test can show that a refused report adds nothing.
		int before = Reports.of(Host.server).size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
		intent.putExtra("contentId", "2");
		intent.putExtra("isContent", true);
		Activity r = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		r.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("至少选择一个举报类型", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertEquals(before, Reports.of(Host.server).size());
	}

	@Test
	public void publishedPlaceReachesTheRouteAsLatLng() throws Exception {
		// Publishes a record directly through UpLoadData, with two small cache files and
		// URL-encoded parameters.
		int me = signIn("发布者");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Map<String, File> files = new TreeMap<String, File>();
		files.put("velrinex0.jpg", write(new File(dir, "velrinex0.jpg")));
		files.put("weituSound.aac", write(new File(dir, "weituSound.aac")));
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", String.valueOf(me));
		// The coordinate is sent as "longitude,latitude"; the place extra asserted below comes out
		// reversed as "latitude,longitude".
		params.put("coordinate", URLEncoder.encode("118.0675,24.4474", "utf-8"));
		params.put("tagName", URLEncoder.encode("轮渡码头", "utf-8"));
		String id = JSON.parseObject(UpLoadData.uploadFile("topic.app", params, files)).getString("id");
		DetailsActivity a = open(id);
		a.findViewById(R.id.details_center_rlayout_position).performClick();
		assertEquals("24.4474,118.0675", next(a, PlanningActivity.class).getStringExtra("place"));
	}

	// ---------------------------------------------------------------- helpers

	/** A fresh user made the app's user, as the start loads a saved one. */
	static int signIn(String name) throws Exception {
		// Returns the new server-side id, which later server queries take as userId.
		WeiTuApp.userId = Host.newUser(name);
		WeiTuApp.nicName = name;
		WeiTuApp.userIcon = "";
		return WeiTuApp.userId;
	}

	static JSONObject commentPage(String contentId) throws Exception {
		// Data holds JSON as a string, so the reply is parsed a second time.
		return JSON.parseObject(Host.call("ListComment.app?pageNo=1&contentId=" + contentId).getString("Data"));
	}

	static int likes(String contentId) throws Exception {
		// The comment page's "count" field is what the like tests treat as the number of likes.
		return commentPage(contentId).getIntValue("count");
	}

	static JSONObject firstComment(String contentId) throws Exception {
		return commentPage(contentId).getJSONArray("Comment").getJSONObject(0);
	}

	static int commentCount(String contentId) throws Exception {
		// Both Data and its zhengwen field are JSON strings, so the reply is parsed in three steps
		// before commentc is read.
		JSONObject main = JSON.parseObject(JSON.parseObject(Host.call("getContent1.app?contentId=" + contentId)
				.getString("Data")).getString("zhengwen"));
		return main.getIntValue("commentc");
	}

	static int likerFlag(String contentId, int viewer, int liker) throws Exception {
		// Scans only page 1 of the likers for this viewer, and returns -1 when the liker is not on
		// it.
		JSONArray l = JSON.parseArray(Host.call("Listdianzhan.app?pageNo=1&contentId=" + contentId + "&userId=" + viewer)
				.getString("Data"));
		for (int i = 0; i < l.size(); i++) {
			if (l.getJSONObject(i).getIntValue("dianzhanid") == liker) {
				return l.getJSONObject(i).getIntValue("flagAttention");
			}
		}
		return -1;
	}

	static Map<String, String> lastReport() {
		List<Map<String, String>> l = Reports.of(Host.server);
		// Takes the newest stored report; an empty list makes get(-1) throw.
		return l.get(l.size() - 1);
	}

	/** Opens a record with the Intent the home list builds and waits for its details. */
	static DetailsActivity open(String contentId) throws Exception {
		return opened(contentId).get();
	}

	/** The same, with the controller that moves the opened record through its lifecycle. */
	static ActivityController<DetailsActivity> opened(String contentId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
		intent.putExtra("contentId", contentId);
		// The activity is set up and made visible, so clicks and layout-dependent lookups work on
		// it.
		ActivityController<DetailsActivity> page = Robolectric.buildActivity(DetailsActivity.class, intent).setup().visible();
		final DetailsActivity a = page.get();
		// The author name is filled in only by the loaded details, so a non-empty name means the
		// record has arrived.
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, R.id.details_center_tv_user_name).length() > 0;
			}
		});
		return page;
	}

	/** The comment screen as the details' comment button opens it, loaded. */
	static DetailsCommentActivity comments(DetailsActivity a) throws Exception {
		// Builds the comment screen from the Intent that the comment button records. A non-empty
		// like count there means its data has loaded.
		a.findViewById(R.id.details_bottom_btn_discuss).performClick();
		final DetailsCommentActivity c = Robolectric
				.buildActivity(DetailsCommentActivity.class, next(a, DetailsCommentActivity.class)).setup().visible().get();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(c, R.id.details_comment_center_good_0_tv_num).length() > 0;
			}
		});
		return c;
	}

	/** The likers list as the comment screen opens it for the record, loaded. */
	static ListView likers(String contentId) throws Exception {
		// Opens the likers screen with only the contentId extra and waits until at least one liker
		// row is shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsCommentGoodActivity.class);
		intent.putExtra("contentId", contentId);
		Activity g = Robolectric.buildActivity(DetailsCommentGoodActivity.class, intent).setup().visible().get();
		ListView list = ((PullToRefreshListView) g.findViewById(R.id.details_comment_good_pulltorefresh))
				.getRefreshableView();
		Host.until(listFilled(list));
		return list;
	}

	static Intent next(Activity from, Class<?> to) {
		// getNextStartedActivity removes the Intent it returns, so every click that starts a
		// screen is matched by exactly one call. The class is checked before the Intent is handed
		// back.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A pull-up gesture at the end of a pull-to-refresh list. */
	static void pullUp(Activity a, int id) {
		PullToRefreshListView ptr = a.findViewById(id);
		ListView list = ptr.getRefreshableView();
		// Jumps near the end of the list and lets layout run, so the drag starts from the end of
		// the list.
		list.setSelection(list.getCount() - 2);
		Host.advance(100);
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px above the bottom and makes ten moves of 40 px upward every 20 ms.
		// It lifts 400 px higher at 240 ms.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 20;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	static void installMapApp() {
		ComponentName map = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("geo");
		// Registers the component and then its filter, so the package manager resolves geo VIEW
		// intents to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(map);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(map, filter);
	}

	static MediaPlayer player(DetailsActivity a) {
		// Reads the activity's private mediaPlayer field, which is null once playback has
		// finished.
		return ReflectionHelpers.getField(a, "mediaPlayer");
	}

	/** The local file of a record's voice, which the player takes for a clip of the given length. */
	static String voice(String path, int millis) {
		// Turns the full URL into the local file name the activity uses, and registers that path
		// with the given duration in the shadow player.
		String local = CommonUtils.getSoundName(NetMethod.baseNetAddress + path);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return local;
	}

	static Callable<Boolean> playing(final DetailsActivity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The countdown view is visible only while a clip is playing.
				return a.findViewById(R.id.details_center_tv_time).getVisibility() == View.VISIBLE;
			}
		};
	}

	static File write(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// Four bytes are enough content for the upload to carry each file.
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return f;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading what is on screen, so this works
		// for rows scrolled out of view too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_discusscontent)).getText().toString();
	}

	static int res(Activity a, int id) {
		// Reports which resource the ImageView's drawable was created from, so icon states can be
		// compared by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Callable<Boolean> resIs(final Activity a, final int id, final int drawable) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return res(a, id) == drawable;
			}
		};
	}

	static Callable<Boolean> textIs(final TextView v, final String s) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.equals(v.getText().toString());
			}
		};
	}


	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	static Callable<Boolean> listFilled(final ListView list) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An adapter is set and more than two children are laid out, which means at least
				// one data row is showing.
				return list.getAdapter() != null && list.getChildCount() > 2;
			}
		};
	}
}
