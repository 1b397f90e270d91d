/*
 * Mutable location statics that any screen may read or overwrite, plus two fixed codes for
 * matching the search screens' replies.
 */
package com.alvivio.weitu.utils;

/**
 * Location globals written by the main screen, and the request/result codes of the search
 * screens.
 */
public class UserInfo {
	public static int screenWidth;
	/**
	 * cityCode starts as "" rather than null, so it can be compared before a fix arrives.
	 */
	public static String cityCode = "";
	public static double latitude;
	public static double longitude;
	public static String LocationName;

	public static final int requestCode_toPoiSearch = 2001;
	public static final int resultCode_toFmSearch = 2002;
}
