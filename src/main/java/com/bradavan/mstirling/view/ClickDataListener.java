package com.bradavan.mstirling.view;

/**
 * Told which day was tapped on a CalendarView. Month and day are two digits, e.g. "2024", "03",
 * "05".
 */
public interface ClickDataListener {
    void clickData(String year, String month, String day);
}
