// Stand-in for Umeng U-Share's com.umeng.socialize.UMShareConfig.
package com.umeng.socialize;

public class UMShareConfig {
    private boolean needAuthOnGetUserInfo;

    /** Whether reading a user's profile signs in again first. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        // The flag is stored but nothing here reads it, unlike U-Share, where it makes
        // getPlatformInfo authorize again.
        needAuthOnGetUserInfo = need;
        return this;
    }
}
