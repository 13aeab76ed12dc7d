/*
 * Helpers, all but one static, shared by the app's screens: sizing a ListView to its items,
 * scrolling a ScrollView to the top, reading the screen width, showing fixed dialogs, opening the
 * login screen, formatting byte counts, testing a URL for an image extension and saving a
 * last-update time in Config. They keep no state; each call works only on its arguments.
 */
package com.fenvoza.cms.app.utilty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fenvoza.cms.app.ui.LoginActivity;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

import java.text.DecimalFormat;
import java.util.Date;

public class ActivityUtils {

  /**
   * 按所有子项的高度设置listview的高度
   * 
   * @param listView
   */
  public static void setListViewHeight(ListView listView) {
    // Measures every item with unconstrained specs and sums the heights, then adds 8 px and one
    // divider between each pair: three 100 px items with 2 px dividers give 300 + 8 + 4 = 312. A
    // null adapter leaves the height unchanged.
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter != null) {
      int totalHeight = 0;
      int len = listAdapter.getCount();
      for (int i = 0; i < len; i++) {
        View listItem = listAdapter.getView(i, null, listView);
        listItem.measure(0, 0);
        totalHeight += listItem.getMeasuredHeight();
      }

      ViewGroup.LayoutParams params = listView.getLayoutParams();
      params.height = totalHeight + 4 + 4 + listView.getDividerHeight() * (listAdapter.getCount() - 1);
      listView.setLayoutParams(params);
    }
  }

  public static void setScrollViewToTop(final ScrollView scrollView) {
    // Posting runs the scroll later on the view's UI thread instead of during the caller's step.
    scrollView.post(new Runnable() {
      @Override
      public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
      }
    });
  }

  /**
   * 获取屏幕的宽度
   * 
   * @param context
   * @return
   */
  public static int getScreenWidth(Activity context) {
    WindowManager windowManager = context.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    return display.getWidth();
  }

  /**
   * Returns null for a null drawable; any other drawable must be a BitmapDrawable for the cast to
   * succeed.
   */
  public Bitmap drawToBmp(Drawable d) {
    BitmapDrawable bd = null;
    Bitmap bitmap = null;
    if (d != null) {
      bd = (BitmapDrawable) d;
      bitmap = bd.getBitmap();
    }
    return bitmap;
  }

  public static void gotoLogin(Context context, String info) {
    Intent intent = new Intent(context, LoginActivity.class);
    // The reason is passed to the login screen under the extra WhyCallMe.
    intent.putExtra("WhyCallMe", info);
    context.startActivity(intent);
  }

  /**
   * 提示未实现的弹出框
   * 
   * @param context
   * @param content
   */
  public static void hintNoAchieveDialog(Context context, String content) {
    // The dialog cannot be cancelled by back or outside taps; the ok button has no action beyond
    // closing it.
    new AlertDialog.Builder(context).setTitle(content).setMessage("木有实现").setCancelable(false)
        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialoginterface, int i) {
          }
        }).show();
  }

  /**
   * 构造对话框
   * 
   * @param context 当前activity
   * @param layoutID 显示的结构文件ID
   * @param styleId 对话框样式ID
   * @param questionTotal 多选模式回答问题的总数
   * @return
   */
  public static Dialog structDialog(Activity context, int layoutID, int styleId, int questionTotal, DataTable dt) {
    View view = context.getLayoutInflater().inflate(layoutID, null);

    final Dialog dialog = new Dialog(context, styleId);
    dialog.setContentView(view);
    dialog.show();

    WindowManager manager = context.getWindowManager();
    Display display = manager.getDefaultDisplay();
    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
    // Set after show(), widening the window to the display width less 60 px.
    p.width = display.getWidth() - 60;
    dialog.getWindow().setAttributes(p);
    return dialog;
  }

  /**
   * 返回文件大小String
   * 
   * @param fileS
   * @return
   */
  public static String FormetFileSize(long fileS) {
    // Divides by 1024, 1024 squared or 1024 cubed by range and keeps two decimals: 1536 gives
    // 1.50K, 5 gives 5.00B.
    DecimalFormat df = new DecimalFormat("#.00");
    String fileSizeString = "";
    if (fileS < 1024) {
      fileSizeString = df.format((double) fileS) + "B";
    } else if (fileS < 1048576) {
      fileSizeString = df.format((double) fileS / 1024) + "K";
    } else if (fileS < 1073741824) {
      fileSizeString = df.format((double) fileS / 1048576) + "M";
    } else {
      fileSizeString = df.format((double) fileS / 1073741824) + "G";
    }
    // The #.00 pattern prints zero with no integer digit, so that result is turned into 0B.
    if (fileSizeString.equals(".00B"))
      fileSizeString = "0B";
    return fileSizeString;
  }

  /**
   * 判断html页面是否含有图片
   * 
   * @param picurl //图片网址
   * @return
   */
  public static boolean containImage(String picurl) {
    boolean flag = false;
    if (!StringUtil.isEmpty(picurl)) {

      // Matching is case-sensitive, so only all-lower or all-upper extensions count; a name ending
      // in .Jpg returns false.
      if (picurl.contains(".jpg") || picurl.contains(".JPG")) // jpg
        flag = true;
      else if (picurl.contains(".jpeg") || picurl.contains(".JPEG")) // jpeg
        flag = true;
      else if (picurl.contains(".png") || picurl.contains(".PNG")) // png
        flag = true;
      else if (picurl.contains(".bmp") || picurl.contains(".BMP")) // bmp
        flag = true;
      else if (picurl.contains(".gif") || picurl.contains(".GIF")) // gif
        flag = true;
      else if (picurl.contains(".tiff") || picurl.contains(".TIFF")) // tiff
        flag = true;

    }
    return flag;
  }

  public static void setLastUpdateTime(Context context, String name) {
    try {
      // Stores the current time as a locale string; VideoFragment reads it back for the list's
      // last-update text, and any exception is printed and ignored.
      Config.setStringValue(context, name, new java.util.Date().toLocaleString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
