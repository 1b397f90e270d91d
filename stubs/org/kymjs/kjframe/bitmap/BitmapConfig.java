// Small working replacement for KJFrame's BitmapConfig: the image settings of a KJBitmap. CACHEPATH is
// kept for the callers that set it; Universal Image Loader's own disk cache serves instead.
package org.kymjs.kjframe.bitmap;

public class BitmapConfig {
	/** Cache folder under external storage. */
	public static String CACHEPATH = "/kjframe/image/";
}
