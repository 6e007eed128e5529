/*
 * Serializable record of one fence entry in which every value, including radius, switch and
 * schedules, is held as text, so callers parse numbers themselves.
 */
package com.bradavan.mstirling.result;

import java.io.Serializable;

public class Efence implements Serializable {
    public String efence_id;
    public String name;
    public String center_point;
    public String coordinates;
    public String radius;
    public String eswitch;
    public String year_schedule;
    public String day_schedule;
    public String year_mode;
    public String week_mode;
    public String day_mode;
    public String week_schedule;
}
