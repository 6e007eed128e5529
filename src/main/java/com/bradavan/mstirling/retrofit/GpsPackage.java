/*
 * Final, mutable holder for one location report from a device: latitude and longitude as doubles,
 * a type code, a long time, charging and online flags stored as ints, a power level and a step
 * count. Each field has a plain setter and getter with no validation, and numeric fields default
 * to zero until set.
 */
package com.bradavan.mstirling.retrofit;

public final class GpsPackage {
    private int type;
    private double latitude;
    private double longitude;
    private long time;
    private int isCharging;
    private int power;

    private int onLine;
    /**
     * The only reference field, it stays null until setDevice is called.
     */
    private String device;

    public String getDevice() {
        return device;
    }

    /**
     * Declared after getDevice but an ordinary field like the others, read and written only
     * through getStep and setStep.
     */
    private int step;

    public void setPower(int p) {
        power = p;
    }

    public int getPower() {
        return power;
    }

    public void setIsCharging(int b) {
        isCharging = b;
    }

    public int getIsCharging() {
        return isCharging;
    }

    public void setStep(int ncount) {
        step = ncount;
    }

    public int getStep() {
        return step;
    }

    public void setDevice(String str) {
        device = str;
    }

    public void setLatitude(double d) {
        latitude = d;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double d) {
        longitude = d;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setType(int t) {
        type = t;
    }

    public int getType() {
        return type;
    }

    public void setOnLine(int o) {
        onLine = o;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setTime(long t) {
        time = t;
    }

    public long getTime() {
        return time;
    }

}
