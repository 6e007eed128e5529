/*
 * Callback with one method that receives a URL string when an avatar change succeeds.
 */
package com.bradavan.mstirling.result;

public interface AvatarCallBack {
    //头像上传返回状态
    void changeAvatarSuccess(String urlString);
}
