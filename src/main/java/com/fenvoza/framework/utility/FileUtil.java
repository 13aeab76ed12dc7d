/*
 * File helpers that read a stream fully into text, empty a folder recursively, and total the bytes
 * under a path.
 */
package com.fenvoza.framework.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * The whole stream as text in the given charset; the stream is closed. Null when it can't be
	 * read.
	 */
	public static String readText(InputStream in, String charset) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read gives -1 at end of stream, which ends the loop.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			// An unknown charset name throws UnsupportedEncodingException, an IOException, so it
			// also gives null.
			return out.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deletes everything under the folder, which itself stays.
	 */
	public static void deleteFromDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that isn't a folder or can't be listed. Nothing is
		// deleted then.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children go first because File.delete removes a folder only once it is empty.
				deleteFromDir(f);
			}
			f.delete();
		}
	}

	/**
	 * The size in bytes of the file, or of every file under the folder.
	 */
	public static long getFileSize(File dir) {
		if (!dir.isDirectory()) {
			// A plain file ends the recursion. A path that does not exist has length 0.
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			size += getFileSize(files[i]);
		}
		return size;
	}
}
