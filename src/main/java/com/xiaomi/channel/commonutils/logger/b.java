/*
 * Writes to the platform log under one fixed tag: a at error level with the throwable's stack
 * trace, c at info level.
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public final class b {
   private static final String TAG = "xiaomi";

   public static void a(Throwable t) {
      Log.e(TAG, "", t);
   }

   public static void c(String msg) {
      Log.i(TAG, msg);
   }
}
