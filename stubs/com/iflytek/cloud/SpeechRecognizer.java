// Plain stand-in for iFlytek's cloud SpeechRecognizer: it hears nothing by itself. A listening session
// begins, and without words it ends after the "vad_bos" silence time (default 5000 ms) with
// onEndOfSpeech and onError(10118, nothing heard). Only a test's own call to handOverWordsForTest
// supplies the words said. All listener calls run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
	private static final int ERROR_NO_MATCH = 10118;

	/** The recognizer whose session is open, if any. */
	private static SpeechRecognizer listening;
	/** Words handed over while no session was open, for the next one. */
	private static String wordsForNextSession;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;

	private final Runnable silence = new Runnable() {
		@Override
		public void run() {
			endSession();
			listener.onEndOfSpeech();
			listener.onError(new SpeechError(ERROR_NO_MATCH, "没有听到说话"));
		}
	};

	private SpeechRecognizer() {
	}

	/** Ready at once: initListener.onInit(0) follows on the main thread. */
	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.main.post(new Runnable() {
			@Override
			public void run() {
				initListener.onInit(0);
			}
		});
		return recognizer;
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Returns nothing, where iFlytek's startListening returns an error code (0 on success); no
	 * microphone is opened, so onVolumeChanged and onEvent are never called.
	 */
	public void startListening(RecognizerListener recognizerListener) {
		main.removeCallbacks(silence);
		listener = recognizerListener;
		listening = this;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		if (wordsForNextSession != null) {
			String words = wordsForNextSession;
			wordsForNextSession = null;
			hear(words);
			return;
		}
		int timeout = 5000;
		try {
			timeout = Integer.parseInt(params.get("vad_bos").trim());
		} catch (RuntimeException e) {
			// not set or not a number: the default applies
		}
		main.postAtTime(silence, this, SystemClock.uptimeMillis() + timeout);
	}

	/**
	 * Test-only: the words said into the microphone. The open listening session (or, if none is open,
	 * the next one) ends with onEndOfSpeech and onResult(IAT JSON of the words, true). A session whose
	 * silence time has passed, or whose main-thread queue was reset, no longer counts as open.
	 */
	public static void handOverWordsForTest(String words) {
		if (listening != null && listening.main.hasMessages(0, listening)) {
			listening.hear(words);
		} else {
			wordsForNextSession = words;
		}
	}

	/** Ends the open session, if any, with no further listener call. */
	public void cancel() {
		main.removeCallbacksAndMessages(null);
		endSession();
	}

	/** Lets the recognizer go; an open session ends as with cancel(). */
	public boolean destroy() {
		endSession();
		return true;
	}

	private void endSession() {
		main.removeCallbacks(silence);
		if (listening == this) {
			listening = null;
		}
	}

	/**
	 * Delivers the words as one final result with isLast true, whereas iFlytek may split a
	 * session's text over several onResult calls, only the last marked isLast.
	 */
	private void hear(String words) {
		endSession();
		final String json = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
				+ JSONObject.quote(words) + "}]}]}";
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(json), true);
			}
		});
	}
}
