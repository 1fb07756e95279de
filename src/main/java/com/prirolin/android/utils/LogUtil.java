/*
 * Sends log lines to the Android log, at debug level unless a level is given, and logs exceptions
 * as errors with their stack traces.
 */
package com.prirolin.android.utils;

import android.util.Log;

/**
 * Writes the application's log lines to the Android log.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void log(int level, String tag, String msg) {
        // Log.println rejects a null message, so null is written as an empty line.
        Log.println(level, tag, msg != null ? msg : "");
    }

    public static void logException(String tag, Throwable throwable) {
        // String.valueOf turns an exception without a message into the text "null", while the
        // stack trace is still logged.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
