// Plain stand-in for Umeng's MobclickAgent analytics: records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method is empty, unlike Umeng, which records and uploads.
 */
public final class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void onKillProcess(Context context) {
	}
}
