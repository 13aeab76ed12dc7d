/*
 * Formats the current local time as year-month-day hours:minutes:seconds on a 24-hour clock.
 */
package com.fenvoza.framework.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
