/*
 * Builds absolute endpoint URLs from one static base: getUrl appends an action to it, and
 * hashMapChangeToUrlPath also adds an encoded query. The base is fixed once at class load and read
 * on every call.
 */
package com.alvivio.weitu.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the app's server lives and how endpoint URLs are built.
 */
public class NetMethod {

	/**
	 * Prefix of every endpoint and of every media path the server returns (those paths are
	 * relative, without a leading "/", so this ends with "/"). A setting: the system property
	 * "weitu.server" overrides the loopback default; tests may assign it directly.
	 */
	public static String baseNetAddress;

	static {
		String server = System.getProperty("weitu.server", "http://127.0.0.1:8080/");
		baseNetAddress = server.endsWith("/") ? server : server + "/";
	}

	/** Absolute URL of an endpoint, e.g. "login1.app". */
	public static String getUrl(String action) {
		return baseNetAddress + action;
	}

	/** GET URL of an endpoint with the params as a UTF-8 URL-encoded query string. */
	public static String hashMapChangeToUrlPath(String action, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(getUrl(action));
		String sep = "?";
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each key and value is encoded, e.g. {"q":"a b"} gives "?q=a+b"; pairs follow
				// HashMap iteration order, and an empty or null map adds no "?".
				sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
				sep = "&";
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// A null value becomes an empty string, which gives "key=".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
