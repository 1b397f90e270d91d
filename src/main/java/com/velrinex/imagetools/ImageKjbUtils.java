/*
 * Checks a soft-reference map owned by the caller before KJBitmap is asked to load. A live entry
 * is shown at once. Otherwise the library displays the image, and its success callback stores the
 * bitmap for the next call.
 */
package com.velrinex.imagetools;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a network image through KJBitmap, keeping each loaded bitmap in the caller's soft
 * cache (keyed by URL) so that a recycled row shows it again at once.
 */
public class ImageKjbUtils {

	/** Shows url in iv scaled to w x h (0 = original size), placeholder while loading or on failure. */
	public static void showImg(KJBitmap kjb, ImageView iv, final String url, Drawable placeholder,
			final HashMap<String, SoftReference<Bitmap>> cache, int w, int h) {
		SoftReference<Bitmap> reference = cache.get(url);
		// The garbage collector may clear a soft reference under memory pressure, so a key that is
		// present can still give null and fall through to a load.
		Bitmap bitmap = reference == null ? null : reference.get();
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		kjb.display(iv, url, w, h, placeholder, placeholder, new BitmapCallBack() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// Only successful loads are stored; a failure leaves the map unchanged, so the
				// next call tries again.
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		});
	}

	/** Shows url in iv at its original size. */
	public static void showImgOriginal(KJBitmap kjb, ImageView iv, String url, Drawable placeholder,
			HashMap<String, SoftReference<Bitmap>> cache) {
		showImg(kjb, iv, url, placeholder, cache, 0, 0);
	}
}
