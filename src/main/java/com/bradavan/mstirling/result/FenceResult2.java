/*
 * BaseResult's error fields plus a package-private FenceData payload.
 */
package com.bradavan.mstirling.result;

public class FenceResult2 extends BaseResult {
    FenceData data;
}
