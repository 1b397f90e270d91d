/*
 * Runs the app's tests against a local replacement server and a simulated device. startServer must
 * come first: it starts the shared server once and points NetMethod.baseNetAddress at it. Every
 * call and fetch here reads that address, and stall redirects it until startServer runs again.
 * prepare sets permissions, a GPS fix and saved preferences before any activity is built. settle,
 * until and advance drive the main looper so that callbacks from the app's background HTTP work
 * run while a test waits.
 */
package com.alvivio.weitu;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvivio.weitu.net.NetMethod;

import server.Sms;
import server.WeiTuServer;

/**
 * The host side that the start and the tests share: the server replacement on a free loopback
 * port, the device state (permissions, a location fix in Xiamen, saved preferences) and the main
 * looper driven while the app's HTTP callbacks arrive.
 */
public class Host {
	/**
	 * Created once and then reused by every later test in the same JVM, which is why users are
	 * always registered with fresh phone numbers.
	 */
	public static WeiTuServer server;

	public static void startServer() {
		if (server == null) {
			server = WeiTuServer.start(0);
		}
		// Re-set on every call, even when the server already runs, so that a preceding stall() is
		// undone.
		NetMethod.baseNetAddress = "http://127.0.0.1:" + server.port() + "/";
	}

	/**
	 * A stalled network: the app's requests connect and wait for an answer until the returned
	 * socket is closed, and then fail. startServer() points the app at the server again.
	 */
	public static ServerSocket stall() throws IOException {
		// Port 0 binds a free loopback port. The socket never accepts, so connections wait in the
		// system's backlog of 50 and requests hang until it is closed.
		ServerSocket s = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		NetMethod.baseNetAddress = "http://127.0.0.1:" + s.getLocalPort() + "/";
		return s;
	}

	/** launch: "first" (a first launch), "later" (no saved user) or "user" (a saved user). */
	public static void prepare(String launch) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.4474);
		fix.setLongitude(118.0675);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		// Any value other than "first" marks first use as done; only "user" also stores a
		// logged-in user with id 1.
		if (!launch.equals("first")) {
			app.getSharedPreferences("isFirstUse", 0).edit().putBoolean("first", false).commit();
		}
		if (launch.equals("user")) {
			app.getSharedPreferences("userInfo", 0).edit().putInt("userId", 1).putString("nicName", "旅行者")
					.commit();
		}
	}

	/** Runs the main looper's clock forward. */
	public static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Lets background work (HTTP on worker threads) finish and its callbacks run. */
	public static void settle() {
		// 40 rounds of 25 ms give about 1 s of wall time: the sleeps let worker threads finish,
		// and each idle runs the callbacks they have posted so far.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// On interruption the wait stops early, without the final idle.
				return;
			}
		}
		// One last idle runs the callbacks posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drives the main looper until the condition holds (at most 10 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idle, so one that is already true returns at once;
		// the deadline counts wall-clock time, not the looper's clock.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Added to the time-based number so that two calls within the same microsecond still get
	 * different phones.
	 */
	private static int phones = 0;

	/** Registers a fresh user (unique phone, password 123456) through the server's endpoints; its id. */
	public static int newUser(String name) throws Exception {
		// Example: nanoTime()/1000 = 123456789012 with phones at 0 leaves 56789012 after the
		// modulo, giving 13956789012; %08d pads smaller remainders to eight digits.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		// A code has to be requested first so that sms(0, phone) has one to read for the
		// registration.
		call("identifyingCode.app", "phone=" + phone);
		call("register1.app", "phone=" + phone + "&code=" + sms(0, phone) + "&password=123456&gender=1&realname="
				+ URLEncoder.encode(name, "UTF-8"));
		// Data holds the login result as a JSON string, so it is parsed a second time to reach
		// userId.
		return JSON.parseObject(call("login1.app", "username=" + phone + "&password=123456").getString("Data"))
				.getIntValue("userId");
	}

	/** True once the latest toast reads exactly text. */
	public static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Comparing with text.equals makes a null latest toast (none shown yet) yield
				// false.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The code that the server's SMS stand-in sent to the phone (judge 0: register, 1: password reset). */
	public static String sms(int judge, String phone) {
		return Sms.code(server, judge, phone);
	}

	/** The server's JSON reply to a GET of the endpoint with the query. */
	public static JSONObject call(String endpoint, String query) throws Exception {
		return call(endpoint + "?" + query);
	}

	/** The server's JSON reply to a GET of the path and query. */
	public static JSONObject call(String pathAndQuery) throws Exception {
		// Replies are decoded as UTF-8 before parsing, which the Chinese names in them need.
		return JSON.parseObject(new String(fetch(pathAndQuery), "UTF-8"));
	}

	/** The bytes the server serves at the path (an endpoint with its query, or a stored file). */
	public static byte[] fetch(String path) throws Exception {
		// Always relative to the current baseNetAddress, so after stall() this goes to the silent
		// socket.
		InputStream in = new URL(NetMethod.baseNetAddress + path).openStream();
		byte[] data = WeiTuServer.readAll(in);
		in.close();
		return data;
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; the class is loaded by that name so
		// Robolectric can build the activity the app asked for.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}
}
