// Small working replacement for xUtils 2's PauseOnScrollListener: pauses image loading while a list
// scrolls or flings, handing on to Universal Image Loader's listener.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	/** bitmapUtils has already initialised the ImageLoader. */
	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		// Ignores bitmapUtils, which xUtils pauses; this pauses the shared ImageLoader instead.
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
