/*
 * Writes each reported exception to the error log under one tag, with its stack trace and a mark
 * when it was fatal; onBind returns no binder, so no client can reach this service through a
 * binding.
 */
package com.ixvotec.twitchswitch.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for crash reporting: no crash reporting service is reachable here, so each exception is
 * written to the log instead of being sent.
 */
public class CrashReportService extends BaseService {
  private static String TAG = "CrashReportService";

  private static void log(String s) {
    Log.e(TAG, s);
  }

  public static void logException(Context context, Throwable exception, boolean fatal) {
    // Example: a fatal exception logs "Exception (fatal): " followed by its stack trace, while a
    // non-fatal one logs the same text without the fatal mark.
    log("Exception" + (fatal ? " (fatal)" : "") + ": " + Log.getStackTraceString(exception));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
