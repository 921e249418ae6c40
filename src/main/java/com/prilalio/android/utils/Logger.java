package com.prilalio.android.utils;

import android.util.Log;

import com.prilalio.android.constant.Constants;

/**
 * Logs under the PrilaLio tag, prefixing each message with the calling file, method and line.
 */
public class Logger {
  public static void info(String msg, Object... args) {
    try {
      Log.i("PrilaLio", format(msg, args));
    } catch (RuntimeException toEat) {
      toEat.printStackTrace();
    }

  }


  public static void error(String msg, Object... args) {
    try {
      Log.e("PrilaLio", format(msg, args));
    } catch (RuntimeException toEat) {
      toEat.printStackTrace();
    }
  }

  protected static String format(String msg, Object... args) {
    // index 4 is the frame of the code that called info/error
    StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
    StringBuilder sb = new StringBuilder();
    sb.append(traceFrom(caller));
    sb.append(msg);
    if (args != null && args.length > 0) {
      sb.append(" " + StringUtils.arrayToString(args));
    }
    return sb.toString();
  }

  private static String traceFrom(StackTraceElement caller) {
    return String.format(Constants.APP_LOCALE, "(%s#%s:%d) ", caller.getFileName(), caller.getMethodName(), caller.getLineNumber());
  }
}
