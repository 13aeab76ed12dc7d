/*
 * Answers hasSDCard with StorageUtil.isMounted's result, unchanged.
 */
package com.fenvoza.cms.app.utilty;

public class CommonUtil {

	public static boolean hasSDCard() {
		return StorageUtil.isMounted();
	}
}
