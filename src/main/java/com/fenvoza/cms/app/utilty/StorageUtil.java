/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.fenvoza.cms.app.utilty;

import android.os.Environment;

public class StorageUtil {

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
