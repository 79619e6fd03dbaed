/*
 * Deletes the file at a path, returning false for a null path or when the deletion fails.
 */
package com.yang.util;

import java.io.File;

public class FileUtils {

	public static boolean deleteFile(String path) {
		if (path == null)
			return false;
		return new File(path).delete();
	}
}
