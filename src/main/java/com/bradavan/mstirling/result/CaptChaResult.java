/*
 * Error fields plus a data object carrying one integer, has_account.
 */
package com.bradavan.mstirling.result;

public class CaptChaResult extends BaseResult {
    public static class HasAccount{
        public int has_account;
    }
    public HasAccount data;
}
