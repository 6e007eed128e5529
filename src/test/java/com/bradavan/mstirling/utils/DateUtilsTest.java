/*
 * DateUtils formats in the default time zone and locale, so setUp pins them to GMT+08:00 and China
 * to make the expected strings fixed. tearDown restores the saved values so other tests in the
 * same JVM see the original defaults.
 */
package com.bradavan.mstirling.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    @Test
    public void formatsMillisInThePhonesTimeZone() {
        // 1500000000 s is 2017-07-14 02:40 UTC
        assertEquals("2017.07.14 10:40", DateUtils.getFormatdate("yyyy.MM.dd HH:mm", 1500000000000L));
        // 10:40 here is 02:40 UTC plus the 8-hour offset set in setUp.
        assertEquals("07月14日/10:40", DateUtils.getFormatdate("MM月dd日/HH:mm", 1500000000000L));
        // Millis 0 is 08:00 on the same day at +8, so the date stays 1970-01-01.
        assertEquals("1970-01-01", DateUtils.getFormatdate("yyyy-MM-dd", 0L));
    }

    @Test
    public void splitsADateIntoYearMonthDay() {
        // Parts keep the form they had in the input, so "3" is not padded to "03".
        assertArrayEquals(new String[]{"2017", "3", "5"}, DateUtils.getStrings("2017-3-5"));
    }
}
