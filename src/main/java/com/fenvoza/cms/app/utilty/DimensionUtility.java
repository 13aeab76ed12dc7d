/*
 * Converts dp to pixels with the display density, rounding to nearest: 7dp at density 1.5 gives
 * 11.
 */
package com.fenvoza.cms.app.utilty;

import android.content.Context;

public class DimensionUtility {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
