/**
 * Stand-in for ShareSDK's WeChat platform: a Platform named "Wechat" that signs in as the account the
 * system properties sharesdk.Wechat.openid / .nickname / .icon name.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
