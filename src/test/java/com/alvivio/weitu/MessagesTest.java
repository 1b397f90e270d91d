/*
 * Drives the message screen under Robolectric against the in-process server, opening it the way a
 * user does: from the unread badge on the home screen. Each test registers users through Host and
 * seeds data with the server's comment.app and backcomment.app calls. It then checks the UI (which
 * list fragment is unhidden, row counts, text colours, toasts) and, through Host.call, what the
 * server holds afterwards. The helpers share the fields main, messages and screen, so
 * messagesIntent must run before show, and show must run before any helper that reads screen.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.BaseActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.utils.WeiTuApp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velrinex.message.MessageBaseActivity;
import com.velrinex.message.MessageDetailsActivity;

/** Issue 11: comments addressed to me and system messages, opened from the home badge (jobs 11, 44, 45). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MessagesTest {

	/**
	 * Home screen controller set by messagesIntent; the last test pauses and resumes it to watch
	 * the badge refresh.
	 */
	private ActivityController<BaseActivity> main;
	/**
	 * Set by show, together with screen; every list helper reads screen, so none may be called
	 * before show.
	 */
	private ActivityController<MessageBaseActivity> messages;
	private MessageBaseActivity screen;

	@Before
	public void setUp() {
		Host.startServer();
		Host.prepare("user");
		// These WeiTuApp flags are static fields, so they keep their values across tests in the
		// same JVM unless they are reset here.
		WeiTuApp.isSendLocation = false;
		WeiTuApp.isLocationSucceed = false;
		WeiTuApp.isFromHome = false;
	}

	// ---------------------------------------------------------------- the two lists

	@Test
	public void messageScreenSwitchesBetweenItsTwoLists() throws Exception {
		// Nothing is seeded for this user, yet two system rows are expected; every test here
		// relies on a new user starting with two system messages.
		openMessages(Host.newUser("只有系统消息"));
		// Only system messages are unread, so the screen opens on them.
		assertEquals("SystemMessageFragment", shownList());
		assertEquals(2, rows(R.id.plv_sysmsg));

		screen.findViewById(R.id.btn_mymessage).performClick();
		assertEquals("MyMessageFragment", shownList());
		// Lets the my-messages page that the switch started finish before its row count and the
		// empty-list toast are read.
		HomeTest.loaded();
		assertEquals(0, rows(R.id.plv_mymsg));
		assertEquals("暂无私信", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btn_systemmessage).performClick();
		assertEquals("SystemMessageFragment", shownList());
	}

	@Test
	public void listsOpenedOfflineLoadOnPullUpAndShownAgainLoadOnce() throws Exception {
		// The reply from other to me's comment is what gives me one row in the my-messages list.
		int me = Host.newUser("离线的我"), other = Host.newUser("留言的人");
		reply(other, 5, me, comment(me, 5, "风景"), "真美");
		Intent next = messagesIntent(me);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored once the offline part is done.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection, which produces the toast asserted
		// below.
		shadowOf(cm).setActiveNetworkInfo(null);
		show(next);
		screen.findViewById(R.id.btn_systemmessage).performClick();
		assertEquals("SystemMessageFragment", shownList());
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());

		// Back online, a pull-up asks for the first page of each list.
		shadowOf(cm).setActiveNetworkInfo(online);
		HomeTest.pullUp((PullToRefreshListView) screen.findViewById(R.id.plv_sysmsg));
		screen.findViewById(R.id.btn_mymessage).performClick();
		// Called for its looper idle, so the switch to the my-messages fragment commits before
		// plv_mymsg is looked up.
		shownList();
		HomeTest.pullUp((PullToRefreshListView) screen.findViewById(R.id.plv_mymsg));
		Host.settle();
		assertEquals(2, rows(R.id.plv_sysmsg));
		assertEquals(1, rows(R.id.plv_mymsg));

		// A list whose view is made again loads its first page in place of the old one.
		FragmentManager fm = screen.getSupportFragmentManager();
		// Detaching and reattaching each fragment rebuilds its view. The counts must stay 2 and 1
		// rather than grow to 4 and 2, which shows the reloaded first page replaces the old rows
		// instead of being appended.
		for (Fragment f : fm.getFragments()) {
			fm.beginTransaction().detach(f).commitNow();
			fm.beginTransaction().attach(f).commitNow();
		}
		Host.settle();
		assertEquals(2, rows(R.id.plv_sysmsg));
		assertEquals(1, rows(R.id.plv_mymsg));
	}

	@Test
	public void listAnsweredAfterLeavingIsLeftAlone() throws Exception {
		Intent next = messagesIntent(Host.newUser("匆匆离开"));
		// The screen's first request is made while stalled is open. The finally block closes it
		// and restarts the server, so later Host calls work even if an assertion inside fails.
		ServerSocket stalled = Host.stall();
		try {
			show(next);
			assertEquals("SystemMessageFragment", shownList());
			screen.findViewById(R.id.btn_back).performClick();
			// The activity is fully destroyed before its pending request ends.
			messages.pause().stop().destroy();
		} finally {
			stalled.close();
			Host.startServer();
		}
		// Cleared so that only toasts shown after the screen is gone are counted.
		ShadowToast.reset();
		Host.settle(); // the first page fails after the screen has gone
		// No toast at all: the failed request of a destroyed screen must not report anything.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	// ---------------------------------------------------------------- comments addressed to me

	@Test
	public void replyToMyCommentShowsUnreadThenReadOpensRecordAndIsAnswered() throws Exception {
		int me = Host.newUser("留言的我"), other = Host.newUser("回复我的人");
		// The returned comment id becomes backcontentId in reply, which ties the reply to this
		// comment.
		int mine = comment(me, 5, "这里的风琴声真好听");
		reply(other, 5, me, mine, "我也这么觉得");
		openMessages(me);
		assertEquals("MyMessageFragment", shownList());

		ListView lv = list(R.id.plv_mymsg);
		// getChildAt counts from the first visible row. Adapter position 1 is the first message
		// because position 0 is the pull-to-refresh header, which rows also subtracts.
		View row = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		TextView text = (TextView) row.findViewById(R.id.tv_plcontent);
		assertEquals("回复我的人", ((TextView) row.findViewById(R.id.tv_plUserName)).getText().toString());
		assertEquals("我也这么觉得", text.getText().toString());
		// An unread reply is drawn in maincolor. After the tap it must switch to color_msg_read.
		assertEquals(color(R.color.maincolor), text.getCurrentTextColor());

		// A tap marks it read and shows the menu: details opens the record.
		PopupWindow menu = tapRow(lv, 1);
		// The row is looked up again after the tap rather than reusing the earlier view.
		row = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		assertEquals(color(R.color.color_msg_read), ((TextView) row.findViewById(R.id.tv_plcontent)).getCurrentTextColor());
		menu.getContentView().findViewById(R.id.btn_details).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The extra is the string "5", the same content the comment was written on.
		assertEquals("5", details.getStringExtra("contentId"));

		// Reply with text and an emoji.
		menu = tapRow(lv, 1);
		menu.getContentView().findViewById(R.id.btn_reply).performClick();
		// Gives the reply popup time to show before it is fetched as the latest popup window.
		Host.advance(200);
		View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText et = (EditText) input.findViewById(R.id.et_reply);
		// The hint is a fixed prefix followed by the replier's user name.
		assertEquals("回复回复我的人", et.getHint().toString());
		et.setText("谢谢");
		// Puts the cursor after the two typed characters, so the emoji lands at the end. The
		// assertion below expects text followed by code.
		et.setSelection(2);
		input.findViewById(R.id.btn_expression).performClick();
		Host.advance(200);
		assertEquals(View.VISIBLE, input.findViewById(R.id.layout_expression).getVisibility());
		GridView grid = (GridView) input.findViewById(R.id.gw_expression);
		grid.performItemClick(null, 0, 0);
		// Entry 0 of expression_arry is the code the grid's first item inserts.
		String code = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.expression_arry)[0];
		assertEquals("谢谢" + code, et.getText().toString());
		input.findViewById(R.id.btn_send).performClick();
		HomeTest.loaded();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// The reply now heads other's own message list. userid is me, contentId is 5, and tag
		// holds the text exactly as sent, emoji code included.
		JSONObject got = JSON.parseArray(Host.call("myMessage.app", "userId=" + other + "&pageNo=1").getString("Data")).getJSONObject(0);
		assertEquals(me, got.getIntValue("userid"));
		assertEquals(5, got.getIntValue("contentId"));
		assertEquals("谢谢" + code, got.getString("tag"));
		assertEquals(0, got.getIntValue("flag"));
	}

	@Test
	public void emptyReplyIsNotSent() throws Exception {
		int me = Host.newUser("不说话的我"), other = Host.newUser("问话的人");
		reply(other, 5, me, comment(me, 5, "有人吗"), "你好");
		openMessages(me);
		ListView lv = list(R.id.plv_mymsg);
		tapRow(lv, 1).getContentView().findViewById(R.id.btn_reply).performClick();
		Host.advance(200);
		View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) input.findViewById(R.id.et_reply)).setText("   ");
		input.findViewById(R.id.btn_send).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		// Nothing reached the server: other's list is still empty.
		assertEquals(0, JSON.parseArray(Host.call("myMessage.app", "userId=" + other + "&pageNo=1").getString("Data")).size());
	}

	@Test
	public void replyPopupClosedWhileSendingStillSends() throws Exception {
		int me = Host.newUser("急着走的我"), other = Host.newUser("等回复的人");
		reply(other, 5, me, comment(me, 5, "在吗"), "在");
		openMessages(me);
		tapRow(list(R.id.plv_mymsg), 1).getContentView().findViewById(R.id.btn_reply).performClick();
		Host.advance(200);
		PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) input.getContentView().findViewById(R.id.et_reply)).setText("好的");
		input.getContentView().findViewById(R.id.btn_send).performClick();
		// The back key, twice, before the answer: it cancels the dialog, then closes the popup.
		ShadowDialog.getLatestDialog().cancel();
		input.dismiss();
		// The request started before the popup closed is left to finish.
		Host.settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Exactly one reply is stored, so closing the popup neither lost the send nor repeated it.
		assertEquals(1, JSON.parseArray(Host.call("myMessage.app", "userId=" + other + "&pageNo=1").getString("Data")).size());
	}

	@Test
	public void myMessagesPageByPullingUp() throws Exception {
		int me = Host.newUser("热门的我"), other = Host.newUser("话多的人");
		int mine = comment(me, 5, "第一条");
		// Eleven replies: one full page of ten plus one more, so the first pull-up brings exactly
		// one row.
		for (int i = 1; i <= 11; i++) {
			reply(other, 5, me, mine, "回复" + i);
		}
		openMessages(me);
		final PullToRefreshListView plv = (PullToRefreshListView) screen.findViewById(R.id.plv_mymsg);
		assertEquals(10, rows(R.id.plv_mymsg));
		HomeTest.pullUp(plv);
		// Polls until the second page has been appended.
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(R.id.plv_mymsg) == 11;
			}
		});
		ListView lv = plv.getRefreshableView();
		// Adapter position 11 is the header plus ten first-page rows, so it is the eleventh reply.
		// That is the oldest one, which shows the list is ordered newest first.
		View last = lv.getAdapter().getView(11, null, lv);
		assertEquals("回复1", ((TextView) last.findViewById(R.id.tv_plcontent)).getText().toString());
		ShadowToast.reset();
		// A third page finds nothing: the no-more toast appears and the count stays at 11.
		HomeTest.pullUp(plv);
		assertEquals("已经没有更多了...", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows(R.id.plv_mymsg));
	}

	// ---------------------------------------------------------------- system messages

	@Test
	public void systemMessageOpensMarksReadDeletesAndTheBadgeFollows() throws Exception {
		int me = Host.newUser("读系统消息");
		openMessages(me);
		ListView lv = list(R.id.plv_sysmsg);
		// Child 1 is the first system row (child 0 is the header). img_msg marks it as unread.
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.img_msg).getVisibility());
		String title = ((TextView) lv.getChildAt(1).findViewById(R.id.tv_system_title)).getText().toString();

		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping the list mimics the details screen covering it.
		messages.pause().stop();
		ActivityController<MessageDetailsActivity> opened = Robolectric.buildActivity(MessageDetailsActivity.class, next)
				.setup();
		assertEquals(title, ((TextView) opened.get().findViewById(R.id.tv_system_title)).getText().toString());
		assertTrue(((TextView) opened.get().findViewById(R.id.tv_content)).getText().length() > 0);
		opened.get().findViewById(R.id.btn_back).performClick();
		assertTrue(opened.get().isFinishing());
		// The details screen pauses first, then the list restarts and resumes, then details stops
		// and is destroyed. This is the order Android uses when returning to an activity.
		opened.pause();
		messages.restart().start().resume();
		opened.stop().destroy();
		Host.advance(100); // a frame: the list redraws its rows
		// Reading the message cleared its unread marker.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.img_msg).getVisibility());

		// A long press asks first; cancel keeps the message, delete removes it here and on the server.
		int id = systemIds(me).getJSONObject(1).getIntValue("id");
		// Cancel must leave both messages in place.
		longPress(lv, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, rows(R.id.plv_sysmsg));
		longPress(lv, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeTest.loaded();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(R.id.plv_sysmsg));
		JSONArray left = systemIds(me);
		assertEquals(1, left.size());
		// The remaining message is the other one, so the delete removed the right id.
		assertFalse(id == left.getJSONObject(0).getIntValue("id"));

		// Back on the home screen the badge shows nothing unread.
		screen.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
		// Pausing and resuming the home screen makes it refresh its badge. until polls for the
		// empty-badge drawable.
		main.pause().resume();
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return HomeTest.badgeShown(main.get()) == R.drawable.img_msg_empty;
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app as this user, taps the message badge on the home screen and lets the list load. */
	private void openMessages(int userId) throws Exception {
		show(messagesIntent(userId));
		HomeTest.loaded();
	}

	/** Starts the app as this user and taps the message badge on the home screen; the Intent it sends. */
	private Intent messagesIntent(int userId) throws Exception {
		main = HomeTest.main(userId);
		// Read before the tap on layout_msg.
		HomeTest.badgeShown(main.get());
		main.get().findViewById(R.id.layout_msg).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MessageBaseActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private void show(Intent next) {
		// visible() lays out the views, so getChildAt in the helpers returns real rows.
		messages = Robolectric.buildActivity(MessageBaseActivity.class, next).setup().visible();
		screen = messages.get();
	}

	private String shownList() {
		// Idles the main looper so pending fragment transactions run before hidden states are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String shown = null;
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// If more than one fragment is unhidden, the last one wins. It returns null if all are
			// hidden.
			if (!f.isHidden()) {
				shown = f.getClass().getSimpleName();
			}
		}
		return shown;
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** Rows of a message list, without the pull-to-refresh header and footer. */
	private int rows(int id) {
		// Two adapter slots are the header and footer, so a list with two messages has an adapter
		// count of 4.
		return list(id).getAdapter().getCount() - 2;
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** Taps a row as a finger would and returns the menu it shows. */
	private static PopupWindow tapRow(ListView lv, int position) {
		// The child index is relative to the first visible row, while the position passed is the
		// adapter position.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Gives the row menu time to show before isShowing is checked.
		Host.advance(100);
		assertTrue(menu.isShowing());
		// Having btn_reply confirms it is the row menu and not some other popup.
		assertNotNull(menu.getContentView().findViewById(R.id.btn_reply));
		return menu;
	}

	private static AlertDialog longPress(ListView lv, int position) {
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// The long-click listener is called directly, since performItemClick only delivers a plain
		// click.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static int comment(int userId, int contentId, String text) throws Exception {
		// contendId is the parameter name the server reads. The text is URL-encoded in UTF-8 so
		// Chinese characters survive the query string.
		JSONObject o = Host.call("comment.app", "userId=" + userId + "&contendId=" + contentId + "&plcontent="
				+ URLEncoder.encode(text, "UTF-8"));
		// A Return of 0 is the success the test requires. The new comment's id comes back in the
		// same object.
		assertEquals(0, o.getIntValue("Return"));
		return o.getIntValue("id");
	}

	private static void reply(int userId, int contentId, int toUser, int toComment, String text) throws Exception {
		assertEquals(0, Host.call("backcomment.app", "userId=" + userId + "&contendId=" + contentId + "&backuserId=" + toUser
				+ "&backcontentId=" + toComment + "&plcontent=" + URLEncoder.encode(text, "UTF-8")).getIntValue("Return"));
	}

	private static JSONArray systemIds(int userId) throws Exception {
		// Only page 1 is read, which is enough for the one or two messages these tests hold.
		return JSON.parseArray(Host.call("systemMessage.app", "userId=" + userId + "&pageNo=1").getString("Data"));
	}
}
