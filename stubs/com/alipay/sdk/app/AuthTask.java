// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask: no Alipay account is signed in here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in answers "6001" (not signed in), unless a test called setSignedInForTest: then "9000"
 * with result_code=200 and that account's alipay_open_id and user_id.
 */
public class AuthTask {
    private static String openId;
    private static String userId;

    public AuthTask(Activity activity) {
    }

    /** Test hook: the signed-in account; a null openId signs out. */
    public static synchronized void setSignedInForTest(String alipayOpenId, String alipayUserId) {
        openId = alipayOpenId;
        userId = alipayUserId;
    }

    /**
     * authInfo and showLoading are ignored here. The Alipay SDK passes authInfo to Alipay, which
     * has the user confirm the sign-in.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String id;
        String user;
        synchronized (AuthTask.class) {
            id = openId;
            user = userId;
        }
        Map<String, String> result = new HashMap<>();
        if (id == null) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        } else {
            result.put("resultStatus", "9000");
            result.put("result", "success=true&result_code=200&auth_code=" + Long.toHexString(System.nanoTime())
                    + "&alipay_open_id=" + id + "&user_id=" + user);
            result.put("memo", "");
        }
        return result;
    }
}
