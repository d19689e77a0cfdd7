/*
 * Static helpers that create a directory tree, delete the regular files directly inside a
 * directory, and measure a string's length with characters outside 0–255 weighing more.
 */
package com.ralritia;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class FileOperator {
	public static void mkDirs(String filePath) {
		if (filePath != null && !filePath.isEmpty()) {
			File fp = new File(filePath);
			if (!fp.exists()) {
				fp.mkdirs();
			}
		}
	}

	/**
	 * Child paths are built by string concatenation, so DirPath must end with a separator, e.g.
	 * "/tmp/cache/" + "a.png"; subdirectories are kept.
	 */
	public static void delFileInDir(String DirPath) {
		File fileList = new File(DirPath);

		if (fileList != null && fileList.isDirectory()) {
			String[] fileName = fileList.list();
			for (int i = 0; i < fileName.length; ++i) {
				File fileTmp = new File(DirPath + fileName[i]);
				if (fileTmp.isFile() && fileTmp.exists()) {
					fileTmp.delete();
				}
			}
		}
	}

	/**
	 * Code points 0–255 count 1 and all others 2, so "ab中" gives 4.
	 */
	public static int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255)
				length++;
			else
				length += 2;
		}
		return length;
	}

	public static int getWordCountRegex(String s) {
		s = s.replaceAll("[^\\x00-\\xff]", "**");
		int length = s.length();
		return length;
	}

	public static int getWordCountCode(String s, String code)
			throws UnsupportedEncodingException {
		int length = 0;
		length = s.getBytes(code).length;
		return length;
	}

}
