/*
 * One note entry: date, add time, note id, title and content, all text.
 */
package com.bradavan.mstirling.result;

public class ScheduleData {
    public String date;
    public String add_time;
    public String note_id;
    public String title;
    public String content;
}
