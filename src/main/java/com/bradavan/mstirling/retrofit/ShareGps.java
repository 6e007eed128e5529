/*
 * Holds one string value with a matching getter and setter.
 */
package com.bradavan.mstirling.retrofit;

public class ShareGps {
    String ShareGps;

    public void setShareGps(String str) {
        ShareGps = str;
    }

    public String getShareGps() {
        return ShareGps;
    }
}
