/*
 * Static helpers that share only two folder paths, fixed at class load under external storage.
 * They cover folders, the default avatar file, keyword cleanup, distance and density units, audio
 * file names, phone and network checks, refresh labels and inline emoji pictures.
 */
package com.alvivio.weitu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alvivio.weitu.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Shared helpers: app folders, units, phone numbers, network state, list labels and emoji text.
 */
public class CommonUtils {

	/** Disk cache folder of the image loaders. */
	public static String imageBaseCache = Environment.getExternalStorageDirectory() + "/weitu/imageCache/";
	/** Folder of downloaded record audio (see getSoundName). */
	public static String soundFolder = Environment.getExternalStorageDirectory() + "/weitu/sound/";

	/**
	 * Compiled once and reused by isMobileNO: "13812345678" matches, "12812345678" fails on its
	 * second digit, and a 10-digit number fails on length.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** Creates the folder (and its parents) if it is missing. */
	public static void createFileFolder(String path) {
		File folder = new File(path);
		// mkdirs also creates any missing parents, e.g. both /weitu and /weitu/sound.
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Writes a drawable as PNG to /weitu/image/VelrinexUserIcon.png, the avatar file that
	 * registration uploads when the user picks none.
	 */
	public static void copyImage2Data(int drawableId, Context context) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// Drawables without an intrinsic size, such as plain colours, report -1, so a 100 by 100
		// bitmap is used instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		String folder = Environment.getExternalStorageDirectory() + "/weitu/image/";
		createFileFolder(folder);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, "VelrinexUserIcon.png"));
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Keeps only letters, digits and Chinese characters (for a POI search keyword). */
	public static String deleteSpecialChar(String str) {
		if (str == null) {
			return "";
		}
		// Spaces and punctuation go too: "West Lake, 1!" becomes "WestLake1".
		return str.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
	}

	/** Metres as "850m" below 1 km, else kilometres with one decimal, e.g. "1.2km". */
	public static String distanceCalculate(float metres) {
		if (metres < 1000) {
			// The cast truncates, so 999.9 gives "999m"; 1234 gives "1.2km", and Locale.US keeps
			// the dot as the decimal mark.
			return (int) metres + "m";
		}
		return String.format(Locale.US, "%.1fkm", metres / 1000f);
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 20 dp at density 1.33 is 26.6, plus 0.5 gives 27 rather
		// than a truncated 26.
		return (int) (dp * density + 0.5f);
	}

	/** Local file of a media URL or path: the sound folder plus the URL's last segment. */
	public static String getSoundName(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return soundFolder + name.substring(name.lastIndexOf('/') + 1);
	}

	/** A Chinese mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Chinese labels for both ends of a pull-to-refresh list. */
	public static void setMyRefreshLabel(PullToRefreshListView plv) {
		// (true, false) selects the header labels shown when pulling down; (false, true) below
		// selects the footer labels shown when pulling up.
		ILoadingLayout startLabels = plv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在加载...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = plv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * The text with every emoji code of R.array.expression_arry (as the comment boxes insert
	 * them) drawn as its picture, expression_1001_2x onwards in the array's order, 20 dp square.
	 */
	public static SpannableString showExpressionNotColor(Context context, String text) {
		if (text == null) {
			text = "";
		}
		SpannableString ss = new SpannableString(text);
		String[] codes = context.getResources().getStringArray(R.array.expression_arry);
		int size = dp2px(context, 20);
		for (int i = 0; i < codes.length; i++) {
			// Empty codes are skipped, because indexOf of "" matches at the same place every time
			// and the loop would never end.
			int start = codes[i].length() == 0 ? -1 : text.indexOf(codes[i]);
			while (start >= 0) {
				// Assumes the drawable ids run consecutively in the array's order: the code at
				// index 2 uses expression_1001_2x + 2.
				Drawable d = context.getResources().getDrawable(R.drawable.expression_1001_2x + i);
				d.setBounds(0, 0, size, size);
				// The code text stays in the string as the span's source; only its display
				// changes.
				ss.setSpan(new ImageSpan(d, codes[i]), start, start + codes[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching resumes after the match, so every non-overlapping occurrence gets its
				// own picture.
				start = text.indexOf(codes[i], start + codes[i].length());
			}
		}
		return ss;
	}
}
