/*
 * Static one-line forwards to android.util.Log that pass the tag, the message and any throwable
 * straight through, with no level check or formatting of their own.
 */
package com.melneren.econnect.generic;

import android.util.Log;

/**
 * The screens' logging facade over android.util.Log. The first argument is the log tag.
 */
public class AppLog {

    /**
     * log and trace both write at verbose level, so their lines cannot be told apart by level.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * This overload and errorWithException, exception, logError and logException all make the same
     * Log.e call with the throwable.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
