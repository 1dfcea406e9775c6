// Stand-in for the call kit's EaseCallKit: starting a one-to-one voice or video call.
package com.hyphenate.easecallkit;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;

import java.util.Map;

/**
 * There is no audio or video transport here, so a call never connects: starting one only sends
 * the peer its call record (a TXT message with the EaseMsgUtils attributes), which both chats show.
 */
public class EaseCallKit {
    private static final EaseCallKit INSTANCE = new EaseCallKit();

    private EaseCallKit() {
    }

    public static EaseCallKit getInstance() {
        return INSTANCE;
    }

    /** ext (extra call data) is not used. */
    public void startSingleCall(EaseCallType type, String user, Map<String, Object> ext) {
        EMMessage record = EMMessage.createSendMessage(EMMessage.Type.TXT);
        String kind = type == EaseCallType.SINGLE_VIDEO_CALL ? "视频通话" : "语音通话";
        record.addBody(new EMTextMessageBody(kind + " 未接通"));
        record.setTo(user);
        record.setChatType(EMMessage.ChatType.Chat);
        record.setAttribute(EaseMsgUtils.CALL_MSG_TYPE, EaseMsgUtils.CALL_MSG_INFO);
        record.setAttribute(EaseMsgUtils.CALL_TYPE, type.code);
        EMClient.getInstance().chatManager().sendMessage(record);
    }
}
