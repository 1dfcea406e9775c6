/*
 * Assembles the sign-in parameters, turns them into a URL-encoded query string, and signs the same
 * pairs through SignUtils. buildOrderParam and getSign both walk the keys in the same sorted
 * order, so the pairs they cover line up. The rsa2 flag given to buildAuthInfoMap should match the
 * one given to getSign, so that sign_type names the algorithm actually used.
 */
package com.common.library.util.ali;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and signs the Alipay sign-in (auth) request string.
 */
public class OrderInfoUtil2_0 {

    /** The parameters of an app sign-in request for the given app and partner. */
    public static Map<String, String> buildAuthInfoMap(String appId, String pid, String targetId, boolean rsa2) {
        Map<String, String> map = new HashMap<>();
        map.put("apiname", "com.alipay.account.auth");
        map.put("method", "alipay.open.auth.sdk.code.get");
        map.put("app_id", appId);
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("pid", pid);
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("target_id", targetId);
        map.put("auth_type", "AUTHACCOUNT");
        // sign_type only labels the algorithm; SignUtils picks SHA256withRSA or SHA1withRSA from
        // its own rsa2 argument.
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return map;
    }

    /** key=value pairs with URL-encoded values, joined by '&'. */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(map)) {
            if (sb.length() > 0) sb.append('&');
            // Example: {b=x y, a=1} gives a=1&b=x+y, since URLEncoder turns a space into '+'. A
            // null value becomes an empty string.
            sb.append(key).append('=').append(encode(map.get(key)));
        }
        return sb.toString();
    }

    /** "sign=<url-encoded signature>" over the sorted, unencoded key=value pairs. */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(map)) {
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append('=').append(map.get(key));
        }
        // Signs the raw pairs, not the encoded ones. If SignUtils returns null, encode turns it
        // into an empty string and the result is just sign=.
        String sign = SignUtils.sign(sb.toString(), privateKey, rsa2);
        return "sign=" + encode(sign);
    }

    private static List<String> sortedKeys(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Natural String order compares by UTF-16 code unit, so uppercase keys sort before
        // lowercase ones.
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
