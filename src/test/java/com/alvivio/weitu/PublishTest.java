/*
 * Exercises publishing a record across the record, photo picker, place chooser and type chooser
 * screens. Each screen is built with Robolectric and wired by hand: a helper takes the Intent a
 * click started, builds that activity, acts on it and hands its result back with receiveResult.
 * setUp fills MediaStoreStandIn.ROWS with small solid-colour pictures, so the images the server
 * stores can later be identified by colour through dominant. Recording is simulated by writing the
 * voice bytes to the sound file while the button is held. After sending, Host.call and Host.fetch
 * read the record back to check what the server kept. fixAt moves the GPS fix before the place
 * chooser opens.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.ChooseTypeActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.ImagePagerPreviewActivity;
import com.alvivio.weitu.activity.PictureSelectActivity;
import com.alvivio.weitu.activity.RecordActivity;
import com.alvivio.weitu.activity.SelectPositionActivity;
import com.alvivio.weitu.customview.XListView;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.WeiTuApp;

/**
 * Publishing a record from the record button: the record screen (voice, text, photos, privacy,
 * place, send), the photo picker and the place chooser, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi", shadows = PublishTest.ShadowResultAtFinish.class)
public class PublishTest {

	/**
	 * As on a device, the result an activity hands back is the one set when it calls finish();
	 * Robolectric's ShadowActivity would take a setResult made after finish() instead.
	 */
	@Implements(Activity.class)
	public static class ShadowResultAtFinish extends ShadowActivity {
		@Implementation
		protected void setResult(int resultCode, Intent data) {
			// isFinishing turns true inside finish(), so any later setResult is dropped and
			// getResultCode reports the value set before finish.
			if (!isFinishing()) {
				super.setResult(resultCode, data);
			}
		}
	}

	/** The device's media store: the pictures the albums list, newest first. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Each entry is {picture path, album name}. The list is static, so setUp clears it before
		 * every test.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns are whatever the caller projects. Selection, arguments and sort
			// are ignored, so rows always come back in ROWS order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The DATA column gets the path and every other projected column gets the
					// album name. For example, {DATA, another column} yields {a2 path, "Camera"}
					// for the first row.
					values[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? row[0] : row[1];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The bytes holdToRecord writes to the sound file. postRecord expects the server to serve them
	 * back unchanged.
	 */
	private final byte[] voice = "the microphone's stand-in: recorded voice bytes".getBytes();

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.prepare("user");
		MediaStoreStandIn.ROWS.clear();
		// Rows are listed newest first. Camera therefore shows a2, a1, a0 (red, blue, yellow) and
		// Screenshots shows b1, b0 (green, cyan). Grid positions in the tests map onto this order.
		MediaStoreStandIn.ROWS.add(new String[] {photo("a2.jpg", Color.RED), "Camera"});
		MediaStoreStandIn.ROWS.add(new String[] {photo("b1.jpg", Color.GREEN), "Screenshots"});
		MediaStoreStandIn.ROWS.add(new String[] {photo("a1.jpg", Color.BLUE), "Camera"});
		MediaStoreStandIn.ROWS.add(new String[] {photo("a0.jpg", Color.YELLOW), "Camera"});
		MediaStoreStandIn.ROWS.add(new String[] {photo("b0.jpg", Color.CYAN), "Screenshots"});
		// Registered under MediaStore.AUTHORITY, so the picker's media queries reach
		// MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	// ---------------------------------------------------------------- job 33: post a record

	@Test
	public void postRecord() throws Exception {
		int userId = newUser();
		RecordActivity record = startRecord();
		TextView time = (TextView) record.findViewById(R.id.tv_showtime);

		// hold to record, then play it back
		holdToRecord(record, 600);
		// Real timing jitters around the 600 ms hold. The pattern accepts 0.4 to 0.9 or 1.0 to
		// 9.9, with an optional leading space and a trailing apostrophe.
		assertTrue(time.getText().toString(), time.getText().toString().matches(" ?0\\.[4-9]'| ?[1-9]\\.[0-9]'"));
		// Registers the sound file with ShadowMediaPlayer as 600 ms long with no preparation
		// delay, so playback can start and end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundFile().getPath()),
				new ShadowMediaPlayer.MediaInfo(600, 0));
		record.findViewById(R.id.layout_sound_ss).performClick();
		TextView sound = (TextView) record.findViewById(R.id.img_sound);
		assertTrue(((AnimationDrawable) sound.getBackground()).isRunning());
		// 700 ms passes the 600 ms length, so playback has ended and the animated background is
		// gone.
		Host.advance(700);
		assertFalse(sound.getBackground() instanceof AnimationDrawable);
		// The shown length is kept to compare with the server's mediaDate.
		String length = time.getText().toString();

		// text with its counter
		EditText tag = (EditText) record.findViewById(R.id.et_tag);
		tag.setText("鼓浪屿的海风很舒服");
		// The counter starts at 200. The text is nine characters, so 200 - 9 = 191 are left.
		assertEquals("（余191个字符）", ((TextView) record.findViewById(R.id.tv_yuxia)).getText().toString());

		// a photo from the camera, two from the album one by one, the camera's one deleted again
		takePhoto(record);
		// The limit passed to the picker falls by one for each picture already held: 7 after the
		// camera photo, 6 after the first album pick.
		pickFromAlbum(record, 7, 0);
		pickFromAlbum(record, 6, 1);
		GridView grid = (GridView) record.findViewById(R.id.noScrollgridview);
		Host.advance(0);
		// Four cells are three pictures plus the trailing add cell that openAddPopup taps.
		assertEquals(4, grid.getAdapter().getCount());
		// Cell 0 is the magenta camera photo.
		grid.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		Host.advance(0);
		assertEquals(3, grid.getAdapter().getCount());

		// private, and the place
		record.findViewById(R.id.layout_private).performClick();
		assertEquals("私密", ((TextView) record.findViewById(R.id.tv_showprivete)).getText().toString());
		choosePlace(record);
		assertEquals("鼓浪屿", ((TextView) record.findViewById(R.id.tv_address)).getText().toString());

		// send
		record.findViewById(R.id.btn_sure).performClick();
		Host.until(finished(record));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// the server stored it: private, two pictures in order, the voice served back
		JSONObject mine = JSON.parseArray(Host.call("myMediaPathList.app?pageNo=1&userId=" + userId)
				.getString("Data")).getJSONObject(0);
		// isopen is 0 because the record was made private.
		assertEquals(0, mine.getIntValue("isopen"));
		String contentId = mine.getString("contentId");
		// Data holds a JSON string, and its zhengwen field holds another JSON string, so the
		// record is parsed twice.
		JSONObject main = JSON.parseObject(JSON.parseObject(Host.call("getContent1.app?contentId=" + contentId)
				.getString("Data")).getString("zhengwen"));
		assertEquals("鼓浪屿的海风很舒服", main.getString("tag"));
		assertEquals("鼓浪屿", main.getString("address"));
		// The server keeps the length without the apostrophe the screen appends.
		assertEquals(length, main.getString("mediaDate") + "'");
		JSONArray images = main.getJSONArray("Img");
		assertEquals(2, images.size());
		// Red then blue: a2 from album position 0, then a1 from position 1. The deleted magenta
		// photo is absent.
		assertEquals(Color.RED, dominant(Host.fetch(images.getString(0))));
		assertEquals(Color.BLUE, dominant(Host.fetch(images.getString(1))));
		assertTrue(Arrays.equals(voice, Host.fetch(main.getString("mediaPath"))));

		// and it opens in the details screen with its pictures and text
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(record, DetailsActivity.class).putExtra("contentId", contentId)).setup().get();
		final ViewPager pager = (ViewPager) details.findViewById(R.id.details_center_vp_img);
		// The details screen loads asynchronously; its pager gets an adapter only once the content
		// has arrived.
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("鼓浪屿的海风很舒服",
				((TextView) details.findViewById(R.id.details_center_tv_theme)).getText().toString());
	}

	@Test
	public void sendChecksPlaceThenPhotoThenVoice() throws Exception {
		newUser();
		RecordActivity record = startRecord();
		View send = record.findViewById(R.id.btn_sure);
		// Playing before anything is recorded gives its own toast.
		record.findViewById(R.id.layout_sound_ss).performClick();
		assertEquals("请录音", ShadowToast.getTextOfLatestToast());
		// The send checks run in this order: place, then at least one picture, then a voice
		// recording. Each step fixes one check and exposes the next.
		send.performClick();
		assertEquals("请选择位置信息", ShadowToast.getTextOfLatestToast());
		choosePlace(record);
		send.performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		takePhoto(record);
		send.performClick();
		assertEquals("请录音，哪怕随便说两句也行啊", ShadowToast.getTextOfLatestToast());
		// None of the failed checks closed the record screen.
		assertFalse(record.isFinishing());
	}

	@Test
	public void aPressTheScrollViewTakesOverStopsTheRecording() throws Exception {
		RecordActivity record = startRecord();
		View button = record.findViewById(R.id.btn_record);
		TextView time = (TextView) record.findViewById(R.id.tv_showtime);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Thread.sleep lets wall-clock time pass, which the recording's length is measured in.
		Thread.sleep(300);
		// the finger slides: the page takes the gesture and the button gets a cancel, not an up
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		Thread.sleep(150);
		Host.advance(0);
		String length = time.getText().toString();
		// The recording indicator is hidden once the cancel is handled.
		assertEquals(View.INVISIBLE, record.findViewById(R.id.tv_showrecording).getVisibility());
		Thread.sleep(300);
		Host.advance(0);
		// After another 300 ms the shown length has not grown, so the recording really stopped.
		assertEquals(length, time.getText().toString());
	}

	@Test
	public void aFailedSendSaysSoAndCanBeSentAgain() throws Exception {
		newUser();
		RecordActivity record = startRecord();
		holdToRecord(record, 300);
		takePhoto(record);
		choosePlace(record);
		String server = NetMethod.baseNetAddress;
		// Nothing listens on port 1, so the connection is refused.
		NetMethod.baseNetAddress = "http://127.0.0.1:1/"; // the network fails
		record.findViewById(R.id.btn_sure).performClick();
		Host.until(Host.toast(record.getString(R.string.loadfailure)));
		// The progress dialog is dismissed on failure, and the screen stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(record.isFinishing());
		// The real server address is restored, so the second send goes through.
		NetMethod.baseNetAddress = server;
		record.findViewById(R.id.btn_sure).performClick();
		Host.until(finished(record));
	}

	// ---------------------------------------------------------------- job 35: pick photos

	@Test
	public void pickPhotos() throws Exception {
		PictureSelectActivity picker = startPicker(
				new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class).putExtra("num", 3));
		GridView grid = (GridView) picker.findViewById(R.id.gv_pic);
		// The grid opens on the Camera album, whose three pictures appear in setUp order.
		assertEquals(3, grid.getAdapter().getCount());
		TextView complete = (TextView) picker.findViewById(R.id.tv_complete);

		// in the newest album, the third picture first, then the first
		pick(picker, 2);
		pick(picker, 0);
		assertEquals("完成(2/3)", complete.getText().toString());

		// the album popup: both albums, switch to the other one and pick there
		picker.findViewById(R.id.layout_piclist).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView albums = (ListView) popup.getContentView().findViewById(R.id.lv_list);
		assertEquals(2, albums.getAdapter().getCount());
		// Position 1 in the album list is Screenshots, since Camera comes first.
		albums.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("Screenshots", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
		Host.advance(0);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 in Screenshots is b0, which fills the limit of 3.
		pick(picker, 1);
		assertEquals("完成(3/3)", complete.getText().toString());

		// the preview pages through the picks in pick order
		List<String> expected = Arrays.asList(path("a0.jpg"), path("a2.jpg"), path("b0.jpg"));
		picker.findViewById(R.id.btn_preview).performClick();
		Intent toPreview = shadowOf(picker).getNextStartedActivity();
		// The preview receives the paths in pick order, not grid order.
		assertEquals(expected, toPreview.getStringArrayListExtra("image_urls"));
		Activity preview = Robolectric.buildActivity(ImagePagerPreviewActivity.class, toPreview).setup().get();
		assertEquals(3, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("1/3", ((TextView) preview.findViewById(R.id.indicator)).getText().toString());

		// done: the paths go back in pick order
		picker.findViewById(R.id.btn_complete).performClick();
		assertTrue(picker.isFinishing());
		// The result carries RESULT_OK with the paths under imagePath, in pick order.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(expected, shadowOf(picker).getResultIntent().getStringArrayListExtra("imagePath"));
	}

	@Test
	public void pickerKeepsToItsLimit() throws Exception {
		PictureSelectActivity picker = startPicker(
				new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class).putExtra("num", 1));
		TextView complete = (TextView) picker.findViewById(R.id.tv_complete);
		pick(picker, 0);
		assertEquals("完成(1/1)", complete.getText().toString());
		// A second picture over the limit of 1 is refused with a toast, and the counter is
		// unchanged.
		pick(picker, 1);
		assertEquals("只能选择1张", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(1/1)", complete.getText().toString());
		// Tapping the selected picture again deselects it. The counter drops its count and
		// complete is disabled.
		pick(picker, 0);
		assertEquals("完成", complete.getText().toString());
		assertFalse(picker.findViewById(R.id.btn_complete).isEnabled());
	}

	// ---------------------------------------------------------------- job 34: choose the place

	@Test
	public void choosePlaceOnTheMap() throws Exception {
		SelectPositionActivity select = startSelect();
		XListView list = (XListView) select.findViewById(R.id.list_poi);
		// nearby places around the fix, nearest first and chosen
		assertEquals("鼓浪屿", poiName(list, 0));

		// a tap on the map searches there: about 210 m south and 150 m east of the fix
		tapMap(select, 152, -211);
		Host.until(firstPoi(list, "鼓浪屿海景民宿"));

		// the keyword popup, city-wide; a result re-centres the nearby list on it
		PopupWindow popup = keywordPopup(select, "中山路", 2);
		results(popup).performItemClick(null, 0, 0);
		assertFalse(popup.isShowing());
		Host.until(firstPoi(list, "中山路步行街"));

		// the type label from the type chooser
		select.findViewById(R.id.chooseType).performClick();
		ShadowActivity.IntentForResult toType = shadowOf(select).getNextStartedActivityForResult();
		Activity chooser = Robolectric.buildActivity(ChooseTypeActivity.class, toType.intent).setup().get();
		ListView types = (ListView) chooser.findViewById(R.id.lv_type);
		// Position 1 in the type list yields the label asserted below.
		types.performItemClick(null, 1, 1);
		shadowOf(select).receiveResult(toType.intent, shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
		assertEquals("餐饮", ((TextView) select.findViewById(R.id.tv_typeShow)).getText().toString());

		// sure: the place, its type from the POI and its zone go back
		select.findViewById(R.id.btn_sure).performClick();
		// 987 is the result code the place chooser sets on sure.
		assertEquals(987, shadowOf(select).getResultCode());
		Intent data = shadowOf(select).getResultIntent();
		assertEquals("中山路步行街", data.getStringExtra("address"));
		assertEquals("中山路", data.getStringExtra("zone"));
		// The type comes from the chosen POI, not from the label picked in the type chooser.
		assertEquals("85", data.getStringExtra("type"));
		assertEquals("厦门市", data.getStringExtra("city"));
		// Coordinates come back as strings.
		assertEquals("24.453", data.getStringExtra("lat"));
		assertEquals("118.08", data.getStringExtra("lng"));
	}

	@Test
	public void zoneIsOtherOutsideTheFourAreas() throws Exception {
		fixAt(24.4762, 118.1173); // 万象城
		SelectPositionActivity select = startSelect();
		select.findViewById(R.id.btn_sure).performClick();
		assertEquals("万象城", shadowOf(select).getResultIntent().getStringExtra("address"));
		assertEquals("其他", shadowOf(select).getResultIntent().getStringExtra("zone"));
	}

	@Test
	public void nearbyListLoadsMoreUntilTheLastPage() throws Exception {
		fixAt(39.90374, 116.397827); // 天安门广场: seven places within 1000 m
		SelectPositionActivity select = startSelect();
		XListView list = (XListView) select.findViewById(R.id.list_poi);
		final View footer = list.findViewById(R.id.xlistview_footer_content);
		// The first page holds six of the seven nearby places, so the load-more footer shows.
		assertEquals(6, poiCount(list));
		String nearest = poiName(list, 0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		Host.until(poiCountIs(list, 7));
		// This click comes after the last page: the footer hides and no further load is awaited.
		footer.performClick();
		assertEquals(View.GONE, footer.getVisibility());

		// the locate button lists the nearest places from the first page again, and loads more after it
		select.findViewById(R.id.search_location).performClick();
		Host.until(poiCountIs(list, 6));
		assertEquals(nearest, poiName(list, 0));
		footer.performClick();
		Host.until(poiCountIs(list, 7));
	}

	@Test
	public void keywordPopupLoadsEveryPage() throws Exception {
		// The first page holds fifteen results.
		ListView results = results(keywordPopup(startSelect(), "思明区", 15));
		// the user scrolls to the end of the list: the second page (12 more places) comes in
		scrollToEnd(results);
		// Fifteen plus the twelve of page two makes 27.
		Host.until(resultCount(results, 27));
	}

	@Test
	public void keywordPopupPagesInOrderWhenTappedOrScrolledDuringALoad() throws Exception {
		fixAt(39.90374, 116.397827); // Beijing: 38 places with 区 in the address, three pages
		PopupWindow popup = keywordPopup(startSelect(), "区", 15);
		ListView results = results(popup);
		// at the end the loading footer shows; the user taps it and scrolls again before the page comes
		scrollToEnd(results);
		// Position 15 is the loading footer just after the fifteen results. Tapping it must not
		// close the popup.
		results.performItemClick(null, 15, 15);
		assertTrue(popup.isShowing());
		// Scrolling again during the load must not fetch a page twice: 15 + 15 = 30, then the
		// final 8 make 38.
		scrollToEnd(results);
		Host.until(resultCount(results, 30));
		scrollToEnd(results);
		Host.until(resultCount(results, 38));
	}

	@Test
	public void noPlaceNearbyCannotBeSent() throws Exception {
		fixAt(24.30, 118.00); // at sea south of Xiamen
		SelectPositionActivity select = startSelect();
		// No place near the fix: the screen reports it and has nothing to send.
		Host.until(Host.toast("该地点未找到相关信息"));
		select.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选取位置信息", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private RecordActivity startRecord() {
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)).setup().visible().get();
		// Runs the tasks the record screen posted while starting.
		Host.advance(0);
		return record;
	}

	/** Presses the record button for ms; the test writes the file as the microphone would. */
	private void holdToRecord(RecordActivity record, long ms) throws Exception {
		View button = record.findViewById(R.id.btn_record);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The end time is taken from the wall clock, and until polls against it while the button
		// stays down.
		final long end = System.currentTimeMillis() + ms;
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
		// The file is written while the button is still held, so it exists by the time the up ends
		// the recording.
		FileOutputStream out = new FileOutputStream(soundFile());
		out.write(voice);
		out.close();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 5, 5, 0));
		// Waits in real time, then runs whatever the up posted, before the caller reads the shown
		// length.
		Thread.sleep(150);
		Host.advance(0);
	}

	private File soundFile() {
		// The path the record screen records to. postRecord registers the same path with
		// ShadowMediaPlayer.
		return new File(Environment.getExternalStorageDirectory() + "/weitu/sound/weituSound.aac");
	}

	private PopupWindow openAddPopup(RecordActivity record) {
		GridView grid = (GridView) record.findViewById(R.id.noScrollgridview);
		// The last grid cell is always the add cell, whatever number of pictures is held.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The camera app's stand-in writes a picture where the record screen asked for it. */
	private void takePhoto(RecordActivity record) throws Exception {
		openAddPopup(record).getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera intent names its output file in the "output" extra. Writing a magenta picture
		// there and returning RESULT_OK does what a camera app would.
		Uri output = camera.intent.getParcelableExtra("output");
		write(new File(output.getPath()), Color.MAGENTA);
		shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	private void choosePlace(RecordActivity record) throws Exception {
		record.findViewById(R.id.layout_selectposition).performClick();
		ShadowActivity.IntentForResult toSelect = shadowOf(record).getNextStartedActivityForResult();
		SelectPositionActivity select = Robolectric.buildActivity(SelectPositionActivity.class, toSelect.intent)
				.setup().visible().get();
		// Waits for the six nearby places, so sure picks the nearest one, as the tests expect.
		Host.until(poiCountIs((XListView) select.findViewById(R.id.list_poi), 6));
		select.findViewById(R.id.btn_sure).performClick();
		shadowOf(record).receiveResult(toSelect.intent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
	}

	private void pickFromAlbum(RecordActivity record, int num, int position) throws Exception {
		openAddPopup(record).getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(record).getNextStartedActivityForResult();
		// Checks the limit the record screen passes, which shrinks with the pictures already held.
		assertEquals(num, toPicker.intent.getIntExtra("num", 0));
		PictureSelectActivity picker = startPicker(toPicker.intent);
		pick(picker, position);
		picker.findViewById(R.id.btn_complete).performClick();
		// Hands the picker's result to the record screen as if the picker had returned.
		shadowOf(record).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** Opens the picker and waits until its grid shows the first album's pictures. */
	private PictureSelectActivity startPicker(Intent intent) throws Exception {
		final PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, intent)
				.setup().visible().get();
		final GridView grid = (GridView) picker.findViewById(R.id.gv_pic);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (grid.getChildCount() == 0) {
					return false;
				}
				Drawable shown = ((ImageView) grid.getChildAt(0).findViewById(R.id.child_image)).getDrawable();
				// A bitmap 40 pixels wide means the decoded picture from setUp is shown and
				// loading is done.
				return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 40;
			}
		});
		return picker;
	}

	private void pick(PictureSelectActivity picker, int position) {
		GridView grid = (GridView) picker.findViewById(R.id.gv_pic);
		grid.getChildAt(position).findViewById(R.id.layout_all).performClick();
	}

	private SelectPositionActivity startSelect() throws Exception {
		SelectPositionActivity select = Robolectric.buildActivity(SelectPositionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectPositionActivity.class)).setup().visible().get();
		// Lets the location fix and the first nearby search finish before returning.
		Host.settle();
		return select;
	}

	private void fixAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Delivers the fix to the app's GPS listeners through Robolectric's LocationManager.
		shadowOf(lm).simulateLocation(fix);
	}

	/** Taps the map view east/north metres from its centre (AMap's projection at the camera's zoom). */
	private void tapMap(SelectPositionActivity select, double east, double north) {
		View map = select.findViewById(R.id.mapview);
		// Scale is metres per pixel. With 2 m per pixel, east 152 gives x = centre + 76. Screen y
		// grows downward, so north is subtracted.
		double scale = ((com.amap.api.maps.MapView) map).getMap().getScalePerPixel();
		float x = (float) (map.getWidth() / 2.0 + east / scale);
		float y = (float) (map.getHeight() / 2.0 - north / scale);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drags the list up until its end shows, then lets go. */
	private void scrollToEnd(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag starts 10 px above the bottom. Each of ten moves, 100 ms apart, goes half a
		// list height higher, about five heights in all, so the end shows. The finger lifts at
		// 2000 ms.
		float from = list.getHeight() - 10f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
					from - i * list.getHeight() / 2f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x,
				from - 10 * list.getHeight() / 2f, 0));
	}

	/** Opens the keyword popup, types the keyword and waits until its first count places show. */
	private static PopupWindow keywordPopup(SelectPositionActivity select, String keyword, final int count)
			throws Exception {
		select.findViewById(R.id.btn_search).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.pop_et)).setText(keyword);
		final ListView results = results(popup);
		Host.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requires the popup list to be visible and to hold exactly count results.
				return results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == count;
			}
		});
		return popup;
	}

	private static ListView results(PopupWindow popup) {
		return (ListView) popup.getContentView().findViewById(R.id.pop_listview);
	}

	private static Callable<Boolean> resultCount(final ListView results, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getAdapter().getCount() == count;
			}
		};
	}

	private static int poiCount(XListView list) {
		// The header and footer views of XListView are not places, so they are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String poiName(XListView list, int index) {
		// Building the row through getView works even for rows scrolled off screen.
		View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(R.id.poi_name)).getText().toString();
	}

	private static Callable<Boolean> poiCountIs(final XListView list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return poiCount(list) == count;
			}
		};
	}

	private static Callable<Boolean> firstPoi(final XListView list, final String name) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return poiCount(list) > 0 && name.equals(poiName(list, 0));
			}
		};
	}

	private static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}


	private static String path(String name) {
		// Pictures live under the app's files directory in DCIM, so tests need no external
		// storage.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + name).getPath();
	}

	private static String photo(String name, int color) throws Exception {
		write(new File(path(name)), color);
		return path(name);
	}

	private static void write(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// Every picture is a 40x30 solid colour. startPicker waits on that width, and dominant
		// reads the colour back.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The pure colour nearest to the picture's first pixel (JPEG shifts colours a little). */
	private static int dominant(byte[] picture) {
		int pixel = BitmapFactory.decodeByteArray(picture, 0, picture.length).getPixel(0, 0);
		// Each channel is rounded to 0 or 255 at 128. For example, (250, 6, 3) becomes pure red.
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0,
				Color.blue(pixel) > 128 ? 255 : 0);
	}

	/** A fresh user through the server's own registration; signed in as SplashActivity does. */
	private static int newUser() throws Exception {
		int userId = Host.newUser("发布者");
		// Both the userInfo preference and WeiTuApp.userId are set, so screens reading either one
		// see this user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putInt("userId", userId)
				.commit();
		WeiTuApp.userId = userId;
		return userId;
	}
}
