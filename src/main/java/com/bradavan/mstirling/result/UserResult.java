/*
 * User reply: BaseResult's error fields plus a UserData payload, null until set.
 */
package com.bradavan.mstirling.result;

public class UserResult  extends  BaseResult {
    public UserData data;

}
