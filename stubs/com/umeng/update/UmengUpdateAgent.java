// Plain stand-in for Umeng's UmengUpdateAgent: no update service, so no update is ever found.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/** Finds no update, so nothing is shown. */
	public static void forceUpdate(Context context) {
	}
}
