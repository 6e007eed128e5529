/**
 * Stand-in for Tencent XG push's XGPushClickedResult (a clicked push notification). The stand-in
 * XGPushManager never returns one; callers only test it for null.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
