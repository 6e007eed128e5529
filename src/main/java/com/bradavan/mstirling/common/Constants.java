package com.bradavan.mstirling.common;

public final class Constants {

    /**
     * The server's address (HTTP on port 80, WebSocket on port 7272). Runs and tests point it at
     * another machine with -Dsmartshoe.host=...
     */
    public static final String HOST = System.getProperty("smartshoe.host", "203.0.113.10");

    /**
     * The identifiers are kept as strings.
     */
    public static final String PRODUCT_ID = "50045";
    public static final String DEVICE_TYPE_ID = "1741";
    public static final String SIGN_EXTRA = "YOUR_SIGN_EXTRA";

    public static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * These are the schedule operation kinds, and the two codes must stay distinct.
     */
    public static final int TYPE_SCHEDULE_ADD = 1;
    public static final int TYPE_SCHEDULE_MODIFY = 2;
}
