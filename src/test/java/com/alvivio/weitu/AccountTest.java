/*
 * Robolectric tests that drive the real login, register and password-reset screens against the
 * server that Host starts. Each test then checks the result on that server too: the stored
 * nickname, sex and avatar, which passwords log in, and the userId written to the "userInfo"
 * preferences and to WeiTuApp. setUp starts and prepares the server before every test. Each test
 * makes a fresh random phone number, so accounts never clash, and waits on Host.until conditions
 * before asserting on asynchronous results. The helpers at the end cover typing, code requests,
 * waiting for toasts and started activities, and creating users straight through the server
 * endpoints.
 */
package com.alvivio.weitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.activity.BaseActivity;
import com.alvivio.weitu.activity.FindPassWordActivity;
import com.alvivio.weitu.activity.LoginActivity;
import com.alvivio.weitu.activity.TreatyActivity;
import com.alvivio.weitu.utils.WeiTuApp;

/** The account jobs: register, log in with a password or a platform account, reset a password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Shared by all tests; phones drawn from it differ only with high probability, not by
	 * construction.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * The intent action the registration screen uses to ask for a crop, compared against the
	 * actions of started intents.
	 */
	private static final String CROP = "com.android.camera.action.CROP";

	@Before
	public void setUp() {
		// Runs before every test, so each test finds the server started and prepared the same way.
		Host.startServer();
		Host.prepare("later");
	}

	// ------------------------------------------------------------------ register

	@Test
	public void registerWithCodeAvatarFromGalleryNicknameAndSex() throws Exception {
		final String phone = newPhone();
		final Activity reg = openFromLogin(R.id.btn_register);
		final TextView tvYzm = (TextView) reg.findViewById(R.id.tv_yzm);
		// requestCode also types the phone into et_phone, so the number the server checks later is
		// this one.
		final String code = requestCode(reg, phone);
		// Right after a successful request, the code button stays disabled while the countdown
		// runs.
		assertFalse(reg.findViewById(R.id.btn_yzm).isEnabled());
		// the 60 s countdown shows on the code button, a second a step
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "59".equals(tvYzm.getText().toString());
			}
		});
		type(reg, R.id.et_password, "pass123");
		type(reg, R.id.et_yzm, code);
		reg.findViewById(R.id.btn_register).performClick();
		// layout_view_2 becomes visible only when every check on page one passes.
		assertTrue(reg.findViewById(R.id.layout_view_2).isShown());

		// avatar: MyDialog -> gallery -> crop
		reg.findViewById(R.id.btn_setusericon).performClick();
		// The avatar dialog's photo button starts a pick intent for a result, checked next.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
		IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.fromFile(imageFile(new File(reg.getCacheDir(), "beach.jpg")));
		// Delivering RESULT_OK with the picked URI must make the screen start a crop of that same
		// URI.
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(CROP, crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// outputX 100 sets the crop width, which is why the returned bitmap below is made 100 x
		// 100.
		assertEquals(100, crop.intent.getIntExtra("outputX", 0));
		// The crop is simulated by scaling the picked picture to 100 x 100 and returning it in
		// "data"; its centre colour is kept so it can be compared with the uploaded avatar.
		Bitmap cropped = BitmapFactory.decodeFile(picked.getPath()).copy(Bitmap.Config.ARGB_8888, true);
		cropped = Bitmap.createScaledBitmap(cropped, 100, 100, false);
		int colour = cropped.getPixel(50, 50);
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		final ImageView icon = (ImageView) reg.findViewById(R.id.img_usericon);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// An intrinsic width of 100 shows the cropped bitmap itself was set, not a
				// placeholder.
				return icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 100;
			}
		});

		// The nickname holds a space, and the server copy is expected as "海风", so the space must
		// be dropped on the way.
		type(reg, R.id.et_nickname, "海 风");
		// Tapping the woman row must check cb_woman and clear cb_man, so the two boxes act as one
		// choice.
		reg.findViewById(R.id.layout_woman).performClick();
		assertTrue(((CheckBox) reg.findViewById(R.id.cb_woman)).isChecked());
		assertFalse(((CheckBox) reg.findViewById(R.id.cb_man)).isChecked());
		reg.findViewById(R.id.btn_send).performClick();
		// untilToast matches a prefix, so a longer success message still passes.
		untilToast("注册成功");
		assertTrue(reg.isFinishing());

		// The account is checked through a direct login call, apart from anything the app stored.
		JSONObject user = JSON.parseObject(login(phone, "pass123").getString("Data"));
		assertEquals("海风", user.getString("nicName"));
		// The woman choice is stored as sex false; the default-icon test expects true when nothing
		// is tapped.
		assertFalse(user.getBooleanValue("sex"));
		byte[] png = Host.fetch(user.getString("userIcon"));
		Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(100, stored.getWidth());
		// Equal centre pixels show the fetched image is the cropped picture and not the default
		// icon.
		assertEquals(colour, stored.getPixel(50, 50));
	}

	@Test
	public void registerWithoutPickingAnAvatarUploadsTheDefaultIcon() throws Exception {
		String phone = newPhone();
		Activity reg = openFromLogin(R.id.btn_register);
		toPage2(reg, phone, "pass123");
		reg.findViewById(R.id.btn_send).performClick();
		// A missing nickname is refused with a toast at once, before any server call.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_nickname, "小明");
		reg.findViewById(R.id.btn_send).performClick();
		untilToast("注册成功");
		JSONObject user = JSON.parseObject(login(phone, "pass123").getString("Data"));
		// With no sex tapped, the account is stored with sex true.
		assertTrue(user.getBooleanValue("sex"));
		// A non-empty image at userIcon shows that an icon was uploaded even though none was
		// picked.
		assertTrue(Host.fetch(user.getString("userIcon")).length > 0);
	}

	@Test
	public void avatarFromCameraGoesToCropAndACancelledShotDoesNot() throws Exception {
		Activity reg = openFromLogin(R.id.btn_register);
		toPage2(reg, newPhone(), "pass123");
		reg.findViewById(R.id.btn_setusericon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		IntentForResult shot = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A cancelled shot must not lead to a crop; peek leaves the queue of started intents
		// unchanged.
		shadowOf(reg).receiveResult(shot.intent, Activity.RESULT_CANCELED, new Intent());
		IntentForResult top = shadowOf(reg).peekNextStartedActivityForResult();
		// top is null when nothing was started at all.
		assertNotEquals(CROP, top == null ? null : top.intent.getAction());

		// The capture intent names its output file; writing a real picture there before RESULT_OK
		// gives the screen a file to crop.
		Uri output = (Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		imageFile(new File(output.getPath()));
		shadowOf(reg).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(CROP, crop.intent.getAction());
		assertEquals(output, crop.intent.getData());
	}

	@Test
	public void codeRequestChecksThePhoneAndRefusesARegisteredOne() throws Exception {
		Activity reg = openFromLogin(R.id.btn_register);
		// An empty phone is refused on the screen itself with a toast.
		reg.findViewById(R.id.btn_yzm).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Eleven digits that the screen still rejects as a phone number get a different toast.
		type(reg, R.id.et_phone, "12345678901");
		reg.findViewById(R.id.btn_yzm).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// This number is expected to be registered already on the prepared server; the refusal
		// arrives asynchronously and the button is enabled again.
		type(reg, R.id.et_phone, "13800000001");
		reg.findViewById(R.id.btn_yzm).performClick();
		untilToast("该手机号已注册");
		assertTrue(reg.findViewById(R.id.btn_yzm).isEnabled());
	}

	@Test
	public void nextStepChecksPasswordCodeTermsAndPhone() throws Exception {
		String phone = newPhone();
		Activity reg = openFromLogin(R.id.btn_register);
		String code = requestCode(reg, phone);
		// Each case changes one input of an otherwise valid set and expects its own toast, with
		// page two still hidden.
		checkNextStep(reg, "", code, true, "密码不能为空");
		checkNextStep(reg, "pass123", "", true, "验证码不能为空");
		checkNextStep(reg, "pass123", code, false, "请阅读并同意《维途服务条款》");
		// Changing the phone after the code was sent must be caught as a mismatch with the
		// verified number.
		type(reg, R.id.et_phone, newPhone());
		checkNextStep(reg, "pass123", code, true, "手机号码与验证手机不符");
	}

	@Test
	public void onlyTheServerKnowsTheCodeAndItRefusesAWrongOne() throws Exception {
		String phone = newPhone();
		// The code is requested straight from the endpoint and read through Host.sms; the reply
		// must have no "code" key and contain the code nowhere.
		JSONObject reply = Host.call("identifyingCode.app", "judge=0&phone=" + phone);
		String code = Host.sms(0, phone);
		assertFalse(reply.containsKey("code") || reply.toJSONString().contains(code));
		Activity reg = openFromLogin(R.id.btn_register);
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.btn_yzm).performClick();
		untilToast("验证码已发送");
		// The confirming toast must not show the code either.
		assertFalse(ShadowToast.getTextOfLatestToast().contains(Host.sms(0, phone)));
		// Picks a six-digit value that always differs from the real code.
		type(reg, R.id.et_yzm, Host.sms(0, phone).equals("111111") ? "222222" : "111111");
		type(reg, R.id.et_password, "pass123");
		reg.findViewById(R.id.btn_register).performClick();
		type(reg, R.id.et_nickname, "小明");
		reg.findViewById(R.id.btn_send).performClick();
		untilToast("验证码错误");
		// A wrong code leaves registration open, and logging in with that password then fails with
		// Return 1.
		assertFalse(reg.isFinishing());
		assertEquals(1, login(phone, "pass123").getIntValue("Return"));
	}

	@Test
	public void termsLinkOpensTheTreaty() throws Exception {
		Activity reg = openFromLogin(R.id.btn_register);
		reg.findViewById(R.id.tv_agree).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(TreatyActivity.class.getName(), next.getComponent().getClassName());
		// The treaty screen is built from the very Intent the register screen started.
		Activity treaty = Robolectric.buildActivity(TreatyActivity.class, next).setup().get();
		WebView web = (WebView) treaty.findViewById(R.id.treaty_web_view);
		// The terms are loaded as inline data, so the check reads what was passed to
		// loadDataWithBaseURL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
		treaty.findViewById(R.id.btn_back).performClick();
		assertTrue(treaty.isFinishing());
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void loginWithPhoneAndPasswordStoresTheUserAndOpensTheMainScreen() throws Exception {
		String phone = newPhone();
		// The user exists only on the server, so the device holds nothing before this test logs
		// in.
		int userId = serverUser(phone, "pass123", "阿杰");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_account, phone);
		type(login, R.id.et_password, "pass123");
		login.findViewById(R.id.btn_login).performClick();
		// untilStarted waits for the main screen's Intent because login finishes asynchronously.
		assertEquals(BaseActivity.class.getName(), untilStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Login must store the userId and nickname in the "userInfo" preferences and also set
		// WeiTuApp.userId.
		assertEquals(userId, prefs().getInt("userId", 0));
		assertEquals("阿杰", prefs().getString("nicName", null));
		assertEquals(userId, WeiTuApp.userId);
	}

	@Test
	public void loginChecksEmptyFieldsAndShowsTheServersDetailForAWrongPassword() throws Exception {
		String phone = newPhone();
		serverUser(phone, "pass123", "阿杰");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are refused in order: the account first, then the password.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_account, phone);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "wrong99");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong-password toast comes from the server's reply, and nothing is started or
		// stored.
		untilToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, prefs().getInt("userId", 0));
	}

	@Test
	public void platformLoginFindsOrCreatesTheUser() throws Exception {
		// A second login through the same platform must give the same userId, so the server
		// matches the existing account instead of making another.
		int wechat = platformLogin(R.id.login_weixin);
		assertTrue(wechat > 0);
		assertEquals(wechat, platformLogin(R.id.login_weixin));
		int weibo = platformLogin(R.id.login_weibo);
		assertTrue(weibo > 0);
		assertNotEquals(wechat, weibo);
		// Return 0 from mypage1.app shows that the new platform user exists on the server.
		assertEquals(0, Host.call("mypage1.app", "userId=" + weibo).getIntValue("Return"));
	}

	// ------------------------------------------------------------------ reset the password

	@Test
	public void resetForgottenPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		String phone = newPhone();
		serverUser(phone, "old123", "阿梅");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgotten-password button starts FindPassWordActivity, which is built here from that
		// Intent.
		login.findViewById(R.id.btn_getpassword).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPassWordActivity.class.getName(), next.getComponent().getClassName());
		Activity find = Robolectric.buildActivity(FindPassWordActivity.class, next).setup().get();
		type(find, R.id.et_phone, phone);
		// On this screen requestCode reads the code with type 1, since it chooses by the screen's
		// class.
		type(find, R.id.et_yzm, requestCode(find, phone));
		find.findViewById(R.id.btn_next).performClick();
		assertTrue(find.findViewById(R.id.layout_view_2).isShown());
		type(find, R.id.et_password_1, "new456");
		type(find, R.id.et_password_2, "new456");
		find.findViewById(R.id.btn_end).performClick();
		untilToast("修改成功");
		assertTrue(find.isFinishing());

		// The same login screen is used again after the reset has finished.
		type(login, R.id.et_account, phone);
		type(login, R.id.et_password, "old123");
		login.findViewById(R.id.btn_login).performClick();
		// The old password must now fail, and the new one must open the main screen.
		untilToast("用户名或密码错误");
		type(login, R.id.et_password, "new456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(BaseActivity.class.getName(), untilStarted(login).getComponent().getClassName());
	}

	@Test
	public void resetChecksPhoneCodeAndBothPasswords() throws Exception {
		String phone = newPhone();
		serverUser(phone, "old123", "阿梅");
		Activity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		// A number that was never registered is refused when asking for a code.
		type(find, R.id.et_phone, newPhone());
		find.findViewById(R.id.btn_yzm).performClick();
		untilToast("该手机号未注册");
		String code = requestCode(find, phone);
		// The wrong code still passes btn_next, because page two's password checks run before the
		// server judges the code.
		type(find, R.id.et_yzm, code.equals("111111") ? "222222" : "111111");
		find.findViewById(R.id.btn_next).performClick();
		find.findViewById(R.id.btn_end).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_password_1, "new456");
		find.findViewById(R.id.btn_end).performClick();
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_password_2, "new457");
		find.findViewById(R.id.btn_end).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_password_2, "new456");
		find.findViewById(R.id.btn_end).performClick();
		untilToast("验证码不正确");
		assertFalse(find.isFinishing());
		// After the failed reset, the old password still logs in with Return 0.
		assertEquals(0, login(phone, "old123").getIntValue("Return"));
	}

	// ------------------------------------------------------------------ helpers

	private static String newPhone() {
		// "157" plus eight zero-padded random digits makes eleven digits; e.g. 42 gives
		// 15700000042.
		return "157" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** The screen that the login screen's button opens, started with the login's own Intent. */
	private static Activity openFromLogin(int button) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// Host.activityClass gives the class the started Intent names, so this helper opens any
		// screen reachable from login.
		return Robolectric.buildActivity(Host.activityClass(next), next).setup().get();
	}

	/** Asks for a code on the screen and reads it from the server's SMS stand-in, as a user reads the SMS. */
	private static String requestCode(Activity screen, String phone) throws Exception {
		type(screen, R.id.et_phone, phone);
		screen.findViewById(R.id.btn_yzm).performClick();
		untilToast("验证码已发送");
		// The first argument is 1 for the reset screen and 0 otherwise, the same 0 that serverUser
		// sends as judge for registration.
		return Host.sms(screen instanceof FindPassWordActivity ? 1 : 0, phone);
	}

	private static void toPage2(Activity reg, String phone, String password) throws Exception {
		type(reg, R.id.et_yzm, requestCode(reg, phone));
		type(reg, R.id.et_password, password);
		reg.findViewById(R.id.btn_register).performClick();
		// Leaves the screen on page two with a valid code, ready for the nickname and avatar
		// steps.
		assertTrue(reg.findViewById(R.id.layout_view_2).isShown());
	}

	private static void checkNextStep(Activity reg, String password, String code, boolean agree, String toast) {
		// Both fields and the terms box are set on every call, so one case's values never carry
		// into the next.
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_yzm, code);
		((CheckBox) reg.findViewById(R.id.cb_isagree)).setChecked(agree);
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Every refusal must keep page one showing.
		assertFalse(reg.findViewById(R.id.layout_view_2).isShown());
	}

	/** Logs in on a fresh login screen through a platform button; returns the stored userId. */
	private static int platformLogin(int button) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		assertEquals(BaseActivity.class.getName(), untilStarted(login).getComponent().getClassName());
		// Reads what the login stored; 0 means no user was stored.
		return prefs().getInt("userId", 0);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void untilToast(final String start) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				// t is null until a toast appears, hence the check before the prefix match.
				return t != null && t.startsWith(start);
			}
		});
	}

	private static Intent untilStarted(final Activity screen) throws Exception {
		// The one-element array lets the anonymous Callable pass the Intent it found back out.
		final Intent[] next = new Intent[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the Intent it returns, so the caller gets it from
				// here and later calls see the next one.
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static android.content.SharedPreferences prefs() {
		// The private "userInfo" preference file is the one the app's login writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/** A small real JPEG picture (one shade of blue) at file. */
	private static File imageFile(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A single colour keeps every pixel the same when scaled, e.g. the centre pixel once the
		// 160 x 120 picture becomes 100 x 100.
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(0, 120, 200));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** A user made through the server's own register endpoints; returns its userId. */
	private static int serverUser(String phone, String password, String name) throws Exception {
		Host.call("identifyingCode.app", "judge=0&phone=" + phone);
		// The nickname is URL-encoded because it travels in a query string and may be non-ASCII;
		// the code and password are sent as they are.
		Host.call("register1.app", "phone=" + phone + "&code=" + Host.sms(0, phone) + "&password=" + password + "&gender=1&realname="
				+ URLEncoder.encode(name, "UTF-8"));
		// The userId is read from the login reply's "Data", which is itself a JSON string parsed a
		// second time.
		return JSON.parseObject(login(phone, password).getString("Data")).getIntValue("userId");
	}

	private static JSONObject login(String phone, String password) throws Exception {
		// Credentials go as plain form parameters; the reply's Return is 0 on success and 1 on
		// failure, as the tests above expect.
		return Host.call("login1.app", "username=" + phone + "&password=" + password);
	}
}
