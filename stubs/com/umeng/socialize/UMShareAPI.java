// Stand-in for Umeng U-Share's com.umeng.socialize.UMShareAPI: no platform app is reachable here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in to the share platforms. No platform is signed in, so getPlatformInfo answers onError,
 * unless a test called setSignedInForTest for that platform: then onComplete gets that profile.
 */
public class UMShareAPI {
    /** The action code getPlatformInfo reports. */
    public static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> signedIn = new EnumMap<>(SHARE_MEDIA.class);
    private UMShareConfig config = new UMShareConfig();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Test hook: the profile (e.g. openid, unionid, name) of a signed-in account; null signs out. */
    public static synchronized void setSignedInForTest(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) signedIn.remove(platform);
        else signedIn.put(platform, new HashMap<>(profile));
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /**
     * Unlike U-Share, which asks the platform's app for the user's profile and answers later, this
     * stub answers at once on the calling thread from the test map: onStart, then onError or
     * onComplete with a copy of the profile.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            profile = signedIn.get(platform);
        }
        listener.onStart(platform);
        if (profile == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + ": not signed in"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
        }
    }

    /** Nothing to hand on: no platform activity is ever started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
