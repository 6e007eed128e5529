/*
 * Routes tagged debug messages to the Logger library and, when file logging is on, also to the
 * file log queued by FileLogsUtils.
 */
package com.bradavan.mstirling.utils;

import android.util.Log;

import com.orhanobut.logger.Logger;

public class Debugger {

    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    public static final int NO_LOG = 7;
    private static int mLevel = VERBOSE;
    private static boolean isWriteLogFile = false;

    // print message to logcat;

    public static void logD(String tag, String msg) {
        // Log.VERBOSE and Log.DEBUG are the only levels below INFO, so with mLevel at VERBOSE
        // debug messages are printed.
        if (mLevel < INFO) {
            Logger.t(tag).d(msg);
        }
        if (isWriteLogFile) {
            FileLogsUtils.getInstance().putLog(tag, msg);
        }
    }
}
