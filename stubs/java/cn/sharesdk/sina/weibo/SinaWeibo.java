/**
 * Stand-in for ShareSDK's Weibo platform: a Platform named "SinaWeibo" that signs in as the account the
 * system properties sharesdk.SinaWeibo.openid / .nickname / .icon name.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
