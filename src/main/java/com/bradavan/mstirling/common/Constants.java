package com.bradavan.mstirling.common;

public final class Constants {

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
