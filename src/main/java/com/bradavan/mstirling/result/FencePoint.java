/*
 * A center given as longitude and latitude text, plus a radius, also text.
 */
package com.bradavan.mstirling.result;

public class FencePoint {
    public String longitude;
    public String latitude;
    public String radius;
}
