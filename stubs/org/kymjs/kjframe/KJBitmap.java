// Small working replacement for KJFrame's KJBitmap: shows an image from a URL or a local path in an
// ImageView, with a loading and an error drawable, handing the work on to Universal Image Loader (which
// sizes the request from the view).
package org.kymjs.kjframe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.ImageLoaderSupport;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class KJBitmap {

	/**
	 * The config is dropped here, unlike KJFrame, where it sets the bitmap cache and loading
	 * options; every display call builds its own Universal Image Loader options instead.
	 */
	public KJBitmap(BitmapConfig config) {
	}

	public static KJBitmap create() {
		return new KJBitmap(new BitmapConfig());
	}

	public void display(ImageView imageView, String imageUrl) {
		display(imageView, imageUrl, 0, 0, null, null, null);
	}

	public void displayLoadAndErrorBitmap(ImageView imageView, String imageUrl, int loadingRes, int errorRes) {
		Resources res = imageView.getResources();
		display(imageView, imageUrl, 0, 0, res.getDrawable(loadingRes), res.getDrawable(errorRes), null);
	}

	/** width and height are not used: the request is sized from the view. */
	public void display(ImageView imageView, String imageUrl, int width, int height, Drawable loadingBitmap,
			Drawable errorBitmap, final BitmapCallBack callback) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingBitmap)
				.showImageOnFail(errorBitmap)
				.showImageForEmptyUri(errorBitmap)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		if (callback != null) {
			callback.onPreLoad();
		}
		ImageLoaderSupport.loader(imageView.getContext()).displayImage(ImageLoaderSupport.uri(imageUrl),
				imageView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (callback == null) {
							return;
						}
						if (loadedImage != null) {
							callback.onSuccess(loadedImage);
						} else {
							callback.onFailure(new Exception("empty image address"));
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (callback != null) {
							callback.onFailure(new Exception(String.valueOf(failReason.getType()),
									failReason.getCause()));
						}
					}
				});
	}
}
