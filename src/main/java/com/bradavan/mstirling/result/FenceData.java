/*
 * Groups three FencePoint values, school, home and danger, as package-private fields.
 */
package com.bradavan.mstirling.result;

public class FenceData {
    FencePoint school;
    FencePoint home;
    FencePoint danger;
}
