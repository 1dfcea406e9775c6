/*
 * Splits the sign-in result string into its four known fields once, during construction, and
 * reuses AliResult for the raw map. Every getter just returns what parsing found, and a field
 * whose key never appears stays null.
 */
package com.common.library.util.ali;

import java.util.Map;

/**
 * The map AuthTask.authV2 returns. Its "result" is a query string (k=v&k=v) holding result_code,
 * alipay_open_id, auth_code and user_id.
 */
public class AuthResult extends AliResult {
    private String resultCode;
    private String authCode;
    private String alipayOpenId;
    private String user_id;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        String result = getResult();
        if (result == null) return;
        // Pairs without '=' are skipped and unknown keys ignored. Values are not URL-decoded, and
        // only the first '=' splits a pair, so a=b=c gives key a and value b=c.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // With removeBrackets, one pair of surrounding double quotes is stripped, so
            // auth_code="xyz" becomes xyz. The length check keeps a lone quote as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            switch (key) {
                case "result_code": resultCode = value; break;
                case "auth_code": authCode = value; break;
                case "alipay_open_id": alipayOpenId = value; break;
                case "user_id": user_id = value; break;
                default: break;
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getUser_id() {
        return user_id;
    }
}
