/*
 * Overrides only showImage, so paging and the indicator come from ImagePagerActivity. One xUtils
 * BitmapUtils, built on the first call with the select placeholder for loading and failure, loads
 * each path exactly as given.
 */
package com.alvivio.weitu.activity;

import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.alvivio.weitu.R;
import com.alvivio.weitu.utils.CommonUtils;

/**
 * Preview of the photos picked in PictureSelectActivity: the same pager, over local file paths.
 */
public class ImagePagerPreviewActivity extends ImagePagerActivity {

	private BitmapUtils bu;

	@Override
	protected void showImage(ImageView iv, String path) {
		if (bu == null) {
			bu = new BitmapUtils(this, CommonUtils.imageBaseCache);
			bu.configDefaultLoadingImage(R.drawable.img_selectdefault);
			bu.configDefaultLoadFailedImage(R.drawable.img_selectdefault);
			bu.configMemoryCacheEnabled(true);
			bu.configDiskCacheEnabled(true);
		}
		bu.display(iv, path);
	}
}
