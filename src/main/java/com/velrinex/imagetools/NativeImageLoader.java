/*
 * A singleton loader for pictures on local storage. A hit in the LRU memory cache is answered
 * synchronously. A miss is decoded with power-of-two subsampling on one of two worker threads, put
 * in the cache, and passed to the callback on the main thread through a Handler.
 */
package com.velrinex.imagetools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * Loads pictures from local files at about the size of their view, on a small thread pool, and
 * keeps them in a memory cache.
 */
public class NativeImageLoader {
	/** Longest side used while the view's size is not yet known. */
	private static final int DEFAULT_SIZE = 200;

	private static final NativeImageLoader INSTANCE = new NativeImageLoader();

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// One eighth of the maximum heap in bytes; sizeOf below also counts bytes, so the limit
		// and the entry sizes use the same unit.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the memory the bitmap's pixels take.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the cached picture of path, handing it to the callback at once as well (callers show
	 * pictures only from the callback), or null after starting to load it; the callback then gets
	 * it on the main thread (unless it cannot be decoded).
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
		Bitmap cached = memoryCache.get(path);
		if (cached != null) {
			callBack.onImageLoader(cached, path);
			return cached;
		}
		// A missing size or a side of zero or less falls back to 200; e.g. a view not yet laid
		// out, with size (0, 0), decodes for 200 x 200.
		final int width = size != null && size.x > 0 ? size.x : DEFAULT_SIZE;
		final int height = size != null && size.y > 0 ? size.y : DEFAULT_SIZE;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				// A file that cannot be decoded ends the task quietly: nothing is cached and the
				// callback is never called, so a later request tries the file again.
				if (bitmap == null) {
					return;
				}
				// Two requests for the same path made before the first decode finishes both
				// decode; the later put replaces the earlier entry.
				memoryCache.put(path, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(bitmap, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while one more halving still covers both target sides; e.g. 4000 x
		// 3000 for 200 x 200 goes 2, 4, 8 and stops because 3000 / 16 = 187 < 200, decoding 500 x
		// 375. If the bounds cannot be read, outWidth is -1 and the sample stays 1.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Receives a loaded picture on the main thread. */
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
