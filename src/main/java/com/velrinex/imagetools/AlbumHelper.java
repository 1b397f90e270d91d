/*
 * Builds the album list from one media-store query sorted newest first. It groups the rows by
 * bucket name in an insertion-ordered map, then turns each group into an AlbumBean. The query and
 * the grouping both run on the calling thread.
 */
package com.velrinex.imagetools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Lists the device's pictures from the media store, one album per folder. Blocking: call it off
 * the main thread.
 */
public class AlbumHelper {
	private final Context context;

	private AlbumHelper(Context context) {
		// The application context is kept so that the helper does not hold the activity that
		// created it.
		this.context = context.getApplicationContext();
	}

	public static AlbumHelper newInstance(Context context) {
		return new AlbumHelper(context);
	}

	/**
	 * Albums in the order of their newest picture, pictures newest first. A picture's thumbnail
	 * is its own path and an album's cover is its newest picture.
	 */
	public List<AlbumBean> getFolders() {
		// LinkedHashMap keeps folders in the order they are first met; because the rows come
		// newest first, that is the order of each folder's newest picture.
		Map<String, List<ImageBean>> folders = new LinkedHashMap<String, List<ImageBean>>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows with no file path are skipped, so they never add a picture or start an
					// album.
					if (path == null) {
						continue;
					}
					String folder = cursor.getString(1);
					// Pictures with no bucket name are grouped together under "".
					if (folder == null) {
						folder = "";
					}
					List<ImageBean> sets = folders.get(folder);
					if (sets == null) {
						sets = new ArrayList<ImageBean>();
						folders.put(folder, sets);
					}
					ImageBean bean = new ImageBean();
					bean.path = path;
					bean.thumbnail = path;
					sets.add(bean);
				}
			} finally {
				// Closed in finally, so the cursor is released even when reading a row throws.
				cursor.close();
			}
		}
		List<AlbumBean> albums = new ArrayList<AlbumBean>();
		for (Map.Entry<String, List<ImageBean>> entry : folders.entrySet()) {
			List<ImageBean> sets = entry.getValue();
			// sets.get(0) cannot fail because a folder enters the map only together with a
			// picture; e.g. three rows in "Camera" give count 3 and the first of those rows as
			// cover.
			albums.add(new AlbumBean(entry.getKey(), sets.size(), sets, sets.get(0).thumbnail));
		}
		return albums;
	}
}
