/*
 * Holds the event names, attribute keys and state strings for custom money and red packet
 * messages, including keys for the user id and nickname.
 */
package com.hyphenate.easeui.utils;

public interface MessageConstant {
        String MSG_TYPE_RED_STATE = "custNoticeSuccess";
        String MSG_TYPE_RED_TYPE = "type";
        String MSG_TYPE_RED_ATTR_USER_ID = "getuId";//用户id
        String MSG_TYPE_RED_ATTR_USER_NICK = "userId";//用户昵称
        String MSG_MONEY_SUC = "moneySuc";
        String MSG_MONEY_FAIL = "moneyFail";
        String MSG_RED_STATE_SUC = "packSuc";//红包领取成功
        String MSG_RED_STATE_FAIL = "packFail ";//红包领取失败

}
