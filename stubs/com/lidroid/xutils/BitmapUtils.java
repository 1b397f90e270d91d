// Small working replacement for xUtils 2's BitmapUtils: shows images from a URL or a local path in an
// ImageView, with the configured loading / load-failed images, handing the work on to Universal Image
// Loader (its memory and disk caches serve; the cache folder argument is not used).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.ImageLoaderSupport;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {
	private final Context context;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private int loadingImage;
	private int loadFailedImage;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		ImageLoaderSupport.loader(context);
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	/** Shows the image in container, the loading image meanwhile and the failed image on failure. */
	public void display(ImageView container, String uri) {
		// Takes only an ImageView, while xUtils' display accepts any View and sets its background
		// when it is not an ImageView.
		ImageLoaderSupport.loader(context).displayImage(ImageLoaderSupport.uri(uri), container, options());
	}

	/** Shows the loading image, then hands the loaded bitmap (or the failure) to callBack. */
	public void display(final ImageView container, final String uri, final BitmapLoadCallBack<ImageView> callBack) {
		if (loadingImage != 0) {
			container.setImageResource(loadingImage);
		}
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, failedDrawable());
			return;
		}
		ImageLoader loader = ImageLoaderSupport.loader(context);
		String uilUri = ImageLoaderSupport.uri(uri);
		final BitmapLoadFrom from;
		if (!MemoryCacheUtils.findCachedBitmapsForImageUri(uilUri, loader.getMemoryCache()).isEmpty()) {
			from = BitmapLoadFrom.MEMORY_CACHE;
		} else if (DiskCacheUtils.findInCache(uilUri, loader.getDiskCache()) != null) {
			from = BitmapLoadFrom.DISK_CACHE;
		} else {
			from = BitmapLoadFrom.URI;
		}
		loader.loadImage(uilUri, options(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					callBack.onLoadFailed(container, uri, failedDrawable());
				} else {
					callBack.onLoadCompleted(container, uri, loadedImage, displayConfig, from);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, uri, failedDrawable());
			}
		});
	}

	private DisplayImageOptions options() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(loadFailedImage)
				.showImageForEmptyUri(loadFailedImage)
				.cacheInMemory(memoryCacheEnabled)
				.cacheOnDisk(diskCacheEnabled)
				.build();
	}

	private Drawable failedDrawable() {
		return loadFailedImage != 0 ? context.getResources().getDrawable(loadFailedImage) : null;
	}
}
