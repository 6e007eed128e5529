/*
 * Registration reply: BaseResult's error fields plus the same LoginData payload that login uses.
 */
package com.bradavan.mstirling.result;

public class RegisterResult extends BaseResult {
    public LoginData data;

}
