/*
 * Error fields plus one month's data: the month text and its array of notes.
 */
package com.bradavan.mstirling.result;

public class ScheduleResult extends BaseResult {

    public static  class ScheduleInfoResult{
        public String month;
        public ScheduleData[] notes;
    }

    public ScheduleInfoResult data;



}
