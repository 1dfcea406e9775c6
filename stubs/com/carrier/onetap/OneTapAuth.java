// Stand-in for the carrier's one-tap sign-in SDK (number authentication by the mobile carrier: it
// hands the app a token vouching for the SIM's phone number, which the app sends to v1/oauth).
// That SDK is not in the app's source and no SIM or carrier is reachable here.
package com.carrier.onetap;

import android.app.Activity;

/**
 * getLoginToken answers onFailure ("not signed in"), unless a test called setSignedInForTest:
 * then onToken gets that token. The stub server's v1/oauth takes the token to be the phone number
 * it vouches for. Answers come at once, on the calling thread.
 */
public final class OneTapAuth {
    /** The message of the refusal. */
    public static final String NOT_SIGNED_IN = "未能认证本机号码";
    private static String token;

    /** What getLoginToken reports. */
    public interface TokenListener {
        void onToken(String token);

        void onFailure(String message);
    }

    private OneTapAuth() {
    }

    /** Test hook: the token the carrier would hand out (here: the phone number); null signs out. */
    public static synchronized void setSignedInForTest(String carrierToken) {
        token = carrierToken;
    }

    public static void getLoginToken(Activity activity, TokenListener listener) {
        String current;
        synchronized (OneTapAuth.class) {
            current = token;
        }
        if (current == null) {
            listener.onFailure(NOT_SIGNED_IN);
        } else {
            listener.onToken(current);
        }
    }
}
