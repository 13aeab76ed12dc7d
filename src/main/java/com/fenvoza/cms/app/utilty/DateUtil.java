/*
 * Formats times for display: a relative age in whole units, and a millisecond time as a local
 * yyyy-MM-dd HH:mm:ss string.
 */
package com.fenvoza.cms.app.utilty;

import com.fenvoza.framework.utility.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

  /**
   * 返回给定时间距现在多久前；含冒号的按yyyy-MM-dd HH:mm:ss解析，否则按毫秒时间戳处理
   */
  public static String getTimeDifferent(String time) {
    if (StringUtil.isEmpty(time)) {
      return "";
    } else {
      long interval = 0;
      if (time.contains(":")) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        Date date = null;
        try {
          date = df.parse(time);
        } catch (ParseException e) {
          e.printStackTrace();
          return "格式错误";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar now = Calendar.getInstance();
        interval = now.getTimeInMillis() - cal.getTimeInMillis();
      } else {
        Calendar now = Calendar.getInstance();
        try {
          interval = now.getTimeInMillis() - Long.parseLong(time);
        } catch (NumberFormatException e) {
          e.printStackTrace();
          return "格式错误";
        }
      }
      // Splits the interval into whole days, then the leftover hours, minutes and seconds:
      // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
      long day = interval / (24 * 60 * 60 * 1000);
      long hour = (interval / (60 * 60 * 1000) - day * 24);
      long min = ((interval / (60 * 1000)) - day * 24 * 60 - hour * 60);
      long sec = (interval / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

      // Years and months are approximated as 365 and 31 days, so 40 days gives month 1.
      long year = day / 365;// 得到年
      long month = day / 31;// 得到月
      // Only the largest nonzero unit is shown, so the example above reads 1天前; under one second
      // it reads 10秒前.
      time = (year != 0l ? year + "年前" : //
          (month != 0l ? month + "个月前" : //
          (day != 0l ? day + "天前" : //
          (hour != 0l ? hour + "小时前" : //
          (min != 0l ? min + "分钟前" : //
          (sec != 0l ? sec + "秒前" : "10秒前"))))));
    }
    return time;
  }

  public static String formatTime(long mms) {

    Date d = new Date(mms);

    // Uses the default time zone and locale.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    return sdf.format(d);

  }
}
