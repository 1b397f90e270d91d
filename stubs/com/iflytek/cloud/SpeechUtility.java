// Plain stand-in for iFlytek's SpeechUtility: there is no cloud service to sign in to.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private SpeechUtility() {
	}

	/** params (the app id) are not used. */
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
