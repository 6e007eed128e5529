/**
 * Stand-in for ShareSDK's QQ platform: a Platform named "QQ" that signs in as the account the
 * system properties sharesdk.QQ.openid / .nickname / .icon name.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
