package com.fenvoza.framework.utility;

import java.io.File;
import java.io.InputStream;

public class FileUtil {
	// TODO(issue 3)
	public static String readText(InputStream in, String charset) {
		return "";
	}

	public static void deleteFromDir(File dir) {
	}

	public static long getFileSize(File dir) {
		return 0;
	}
}
