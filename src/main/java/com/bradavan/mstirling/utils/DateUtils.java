package com.bradavan.mstirling.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats epoch milliseconds with the pattern in the phone's time zone.
     */
    public static String getFormatdate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Splits a "y-m-d" date into its parts: {year, month, day}.
     */
    public static String[] getStrings(String yearMonthDate) {
        return yearMonthDate.split("-");
    }
}
