/*
 * Thin folder helpers: creation is handed to CommonUtils, and clearing deletes only the plain
 * files at the top level of a folder.
 */
package com.alvivio.weitu.utils;

import java.io.File;

/**
 * Folder helpers.
 */
public class VelrinexFileUtils {

	/** Same as CommonUtils.createFileFolder. */
	public static void createFileFolder(String path) {
		CommonUtils.createFileFolder(path);
	}

	/** Deletes the files directly in the folder; subfolders are left alone. */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles gives null when the path is missing or is not a directory, which makes the
		// call a no-op.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
