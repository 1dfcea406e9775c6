// Stand-in for the call kit's EaseMsgUtils: the attribute keys of call record messages.
package com.hyphenate.easecallkit.utils;

/** A call record is a TXT message with CALL_MSG_TYPE = CALL_MSG_INFO and CALL_TYPE = the EaseCallType code. */
public final class EaseMsgUtils {
    public static final String CALL_MSG_TYPE = "call_msg_type";
    public static final String CALL_MSG_INFO = "call_info";
    public static final String CALL_TYPE = "call_type";

    private EaseMsgUtils() {
    }
}
