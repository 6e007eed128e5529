package com.bradavan.mstirling.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current date and time, e.g. "2017-03-01 08:30:05", for log lines.
     */
    public static String getDataTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
