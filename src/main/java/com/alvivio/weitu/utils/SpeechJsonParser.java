/*
 * Rebuilds the recognised sentence from one dictation result by concatenating, for each word slot
 * in "ws", the "w" string of its first "cw" candidate.
 */
package com.alvivio.weitu.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation (IAT) result.
 */
public class SpeechJsonParser {

	/** Joins the first candidate word of every entry of "ws"; "" if the JSON cannot be read. */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate counts, e.g. [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives
				// "你好"; an entry that fails mid-way ends the loop with the text gathered so far.
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
