package com.bradavan.mstirling.misc;

import android.util.Log;

import com.bradavan.mstirling.utils.DateUtil;
import com.bradavan.mstirling.utils.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to logcat and to crash.log in FileUtil.LOG_PATH (the storage
 * permission is granted before the app installs it), then hands it on to the handler that was
 * the default before, which ends the app as usual.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppCrash";
    private static AppUncaughtExceptionHandler instance;

    private final Thread.UncaughtExceptionHandler previous;

    private AppUncaughtExceptionHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized AppUncaughtExceptionHandler getInstance() {
        if (instance == null) {
            instance = new AppUncaughtExceptionHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // written here rather than through FileLogsUtils' queue, whose thread may not get to run
        // before the process ends
        try {
            File dir = FileUtil.createFileDir(FileUtil.LOG_PATH);
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
            try {
                pw.println("----------" + DateUtil.getDataTimeString() + "----------" + thread.getName());
                ex.printStackTrace(pw);
            } finally {
                pw.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write crash.log", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
