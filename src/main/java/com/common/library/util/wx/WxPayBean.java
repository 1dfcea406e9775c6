/*
 * Holds the pay parameters Gson reads from the server's JSON. There are no setters, so Gson fills
 * the private fields by reflection and callers read them through the getters.
 */
package com.common.library.util.wx;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat pay order from the server, handed to the WeChat SDK as a PayReq.
 */
public class WxPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword, so the field is named packages and SerializedName maps it to the
     * JSON key.
     */
    @SerializedName("package")
    private String packages;
    private String noncestr;
    /**
     * Kept as a string, just as the JSON gives it.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackages() {
        return packages;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
