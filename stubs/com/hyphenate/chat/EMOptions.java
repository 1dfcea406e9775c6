// Stand-in for the Hyphenate SDK's EMOptions: the settings passed to EMClient.init.
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;

    /** Whether init restores the session saved by the last login; on by default. */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
