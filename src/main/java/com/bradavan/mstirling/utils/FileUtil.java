package com.bradavan.mstirling.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app on the phone's storage. Image paths are relative to the app's folder there;
 * LOG_PATH is absolute.
 */
public class FileUtil {

    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smartshoe";

    public static final String LOG_PATH = ROOT_PATH + "/log";

    public static boolean isImageExist(String path) {
        return new File(ROOT_PATH, path).exists();
    }

    /**
     * The full path of an image file stored by write2SDFromInput with an empty folder.
     */
    public static String getImageFileName(String fileName) {
        return new File(ROOT_PATH, fileName).getAbsolutePath();
    }

    public static File createFileDir(String dir) throws IOException {
        File file = new File(dir);
        if (!file.isDirectory() && !file.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return file;
    }

    /**
     * Copies the stream into the file fileName in the folder dir (relative to the app's folder).
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) throws IOException {
        File folder = createFileDir(new File(ROOT_PATH, dir).getAbsolutePath());
        File file = new File(folder, fileName);
        OutputStream output = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            output.close();
        }
        return file;
    }
}
