/*
 * Declares string constants, implicitly public static final as interface fields. Several values
 * differ from their field names, for example isAgree and user_info_bill.
 */
package com.common.library.util.sp;

public interface SpConstant {


    String uuid = "uuid";
    String TOKEN = "app_token";
    String APP_CACHE_TIME = "app_cache_time";
    String isAgree = "getIsAgreeYSAndXY";
    String img_referer = "img_referer";
    String user_info_bill = "ad_task_type_time";
    String is_first_into = "is_first_into";
    String token_type = "token_type";
    String expires_in = "expires_in";
    String openid = "openid";
    String userInfo = "user_info";

}
