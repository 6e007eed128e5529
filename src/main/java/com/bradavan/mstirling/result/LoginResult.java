/*
 * BaseResult's error fields plus a LoginData payload, null until set.
 */
package com.bradavan.mstirling.result;

public class LoginResult extends BaseResult {
    public LoginData data;



}
