// Stand-in for Umeng U-Share's com.umeng.socialize.bean.SHARE_MEDIA.
package com.umeng.socialize.bean;

/** The share and sign-in platforms. */
public enum SHARE_MEDIA {
    /**
     * Only three of U-Share's platforms; the library's enum has many more, such as QQ.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA
}
