/*
 * An Application subclass used only as a holder of process-wide static state. It sets nothing
 * itself, so every field keeps its default until some screen writes it. The fields group into the
 * signed-in user's profile, device metrics, the latest location fix, a place chosen in search and
 * the main activity.
 */
package com.alvivio.weitu.utils;

import android.app.Activity;
import android.app.Application;

import com.alvivio.weitu.fastjontools.PoisInfo;

/**
 * The application. Its public statics hold the logged-in user, the device and the last location
 * for every screen.
 */
public class WeiTuApp extends Application {

	// The logged-in user (userId 0 = nobody), filled at login and from mypage1.app.
	public static int userId;
	/**
	 * The strings that start as "" can be compared or concatenated before login; the other strings
	 * start as null.
	 */
	public static String userIcon = "";
	public static String nicName = "";
	public static String comeFrom = "";
	public static boolean sex;
	public static int fans;
	public static int attentionCount;
	public static String brithDay;
	public static String personalizedSignature;
	public static String topicCount;
	public static String blogs;
	public static String level;
	public static String token;
	public static String address;
	public static String email;
	public static String userName;
	public static String qq;
	public static String telNumber;

	// The device.
	public static String imei;
	public static int screenWidth;
	public static int screenHeight;

	// The last location fix.
	public static double userLat;
	public static double userLng;
	public static String city = "";
	public static String cityCode = "";
	/**
	 * Nothing here resets these two flags, so each keeps the last value a screen wrote.
	 */
	public static boolean isLocationSucceed;
	public static boolean isSendLocation;

	// A place picked in the search screens, and whether the pick came from the home tab.
	public static PoisInfo poisInfo;
	public static boolean isFromHome;

	// The main screen, finished on logout.
	public static Activity BASE_ACTIVITY;
}
