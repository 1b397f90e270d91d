// Small working replacement for xUtils 2's BitmapDisplayConfig: the display settings handed back to
// BitmapLoadCallBack (only the maximum size is set by callers).
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize = BitmapSize.ZERO;

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}
}
