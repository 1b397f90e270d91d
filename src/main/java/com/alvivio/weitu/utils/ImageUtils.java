/*
 * Decodes pictures in two passes through decodeSampled, which reads only the bounds first and then
 * decodes at a power-of-two sample size. scaleBitmapSmall returns null on failure, while
 * getThumbnailBitmap throws. saveBitmapToFile picks the format from the file name.
 */
package com.alvivio.weitu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding pictures at a reduced size and saving bitmaps.
 */
public class ImageUtils {

	/** Longest side of a picture prepared for upload. */
	private static final int UPLOAD_SIZE = 1024;
	/** Longest side of a thumbnail. */
	private static final int THUMBNAIL_SIZE = 200;

	/** The picture at path decoded to a longest side near 1024 px; null if it cannot be read. */
	public static Bitmap scaleBitmapSmall(String path) {
		return decodeSampled(path, UPLOAD_SIZE);
	}

	/** Writes the bitmap as JPEG (file name .jpg/.jpeg) or else PNG, creating the folder. */
	public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap for " + file);
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		String name = file.getName().toLowerCase();
		// The check ignores case: "A.JPG" is saved as JPEG and "a.webp" as PNG.
		Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The quality 80 affects JPEG only; a false return becomes an IOException, and finally
			// still closes the stream.
			if (!bitmap.compress(format, 80, out)) {
				throw new IOException("cannot write " + file);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/** A small copy (longest side near 200 px) of the picture at path. */
	public static Bitmap getThumbnailBitmap(String path) throws IOException {
		Bitmap bitmap = decodeSampled(path, THUMBNAIL_SIZE);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	/** Decodes with the largest power-of-two sample size that keeps the longest side >= maxSide. */
	static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// If the bounds cannot be read, they stay non-positive, the loop never runs, and the
		// second decode returns null.
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// For a 4000 by 3000 picture and 1024: 4000/2 is 2000, but 4000/4 is 1000, below 1024, so
		// sample 2 gives about 2000 by 1500; at 200, sample 16 gives about 250 by 188.
		while (longest / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
