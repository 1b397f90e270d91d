// Small helper shared by the xUtils 2 (BitmapUtils) and KJFrame (KJBitmap) replacements, which hand image
// loading on to Universal Image Loader.
package com.lidroid.xutils.bitmap;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class ImageLoaderSupport {

	private ImageLoaderSupport() {
	}

	/** The ImageLoader, first initialised with a default configuration if the app has not done it. */
	public static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	/** UIL wants a scheme: a plain local path becomes a file:// URI. */
	public static String uri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}
}
