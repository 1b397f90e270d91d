// Plain stand-in for mob's UIHandler: hands a message to a callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UIHandler {

	private UIHandler() {
	}

	/** Runs callback.handleMessage(msg) on the main thread. */
	public static void sendMessage(final Message msg, final Handler.Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
