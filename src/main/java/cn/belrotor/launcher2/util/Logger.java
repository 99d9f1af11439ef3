/*
 * Sends messages to android.util.Log under the caller's tag; each level has its own method, and
 * the overloads taking a Throwable add its stack trace to the entry.
 */
package cn.belrotor.launcher2.util;

import android.util.Log;

/**
 * Static front for android.util.Log, one method a level; log() writes at the verbose level.
 */
public class Logger {

    /**
     * Writes at verbose, the lowest level, not at debug.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
