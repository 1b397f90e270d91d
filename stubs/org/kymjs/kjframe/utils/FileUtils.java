// Small working replacement for KJFrame's FileUtils: only getSaveFile, which the callers use.
package org.kymjs.kjframe.utils;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

	private FileUtils() {
	}

	/** The file name in folder under external storage; the folder is created. */
	public static File getSaveFile(String folderPath, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), folderPath);
		folder.mkdirs();
		return new File(folder, fileName);
	}
}
