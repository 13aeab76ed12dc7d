/*
 * Shows short and long toasts through static calls. showTest and showLong check isShow, which is
 * fixed at true, while showShort shows its text with no check.
 */
package com.fenvoza.cms.app.utilty;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils extends Toast {
  private static final boolean isShow = true;

  public ToastUtils(Context context) {
    super(context);
  }

  public static void showTest(Context context, String msg) {
    if (isShow)
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  public static void showShort(Context context, String msg) {
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  public static void showLong(Context context, String msg) {
    if (isShow)
      Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
  }
}
