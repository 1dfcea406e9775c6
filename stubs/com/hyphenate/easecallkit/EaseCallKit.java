// Stand-in for the call kit's EaseCallKit: starting a one-to-one voice or video call, or a group's conference.
package com.hyphenate.easecallkit;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * There is no audio or video transport here, so a call never connects: the kit records the call
 * it was asked to start and ends it at once. A one-to-one call leaves its record (a TXT message
 * with the EaseMsgUtils attributes) in both chats; a conference sends each invited member an
 * invite (a TXT message with the attribute "conferenceId").
 */
public class EaseCallKit {
    private static final EaseCallKit INSTANCE = new EaseCallKit();
    private Call lastCall;

    /** A call that was started: its type, the users called, and the group of a conference. */
    public static final class Call {
        public final EaseCallType type;
        public final List<String> users;
        public final String groupId;

        Call(EaseCallType type, List<String> users, String groupId) {
            this.type = type;
            this.users = users;
            this.groupId = groupId;
        }
    }

    private EaseCallKit() {
    }

    public static EaseCallKit getInstance() {
        return INSTANCE;
    }

    /** The last call started (already ended), or null. */
    public synchronized Call getLastCall() {
        return lastCall;
    }

    /** ext (extra call data) is not used. */
    public void startSingleCall(EaseCallType type, String user, Map<String, Object> ext) {
        synchronized (this) {
            lastCall = new Call(type, List.of(user), null);
        }
        EMMessage record = EMMessage.createSendMessage(EMMessage.Type.TXT);
        String kind = type == EaseCallType.SINGLE_VIDEO_CALL ? "视频通话" : "语音通话";
        record.addBody(new EMTextMessageBody(kind + " 未接通"));
        record.setTo(user);
        record.setChatType(EMMessage.ChatType.Chat);
        record.setAttribute(EaseMsgUtils.CALL_MSG_TYPE, EaseMsgUtils.CALL_MSG_INFO);
        record.setAttribute(EaseMsgUtils.CALL_TYPE, type.code);
        EMClient.getInstance().chatManager().sendMessage(record);
    }

    /** Invites users to a new conference of the group; text is the invite each one gets. */
    public void startConference(String groupId, List<String> users, String text) {
        synchronized (this) {
            lastCall = new Call(EaseCallType.CONFERENCE_CALL, new ArrayList<>(users), groupId);
        }
        String conferenceId = UUID.randomUUID().toString().replace("-", "");
        for (String user : users) {
            EMMessage invite = EMMessage.createSendMessage(EMMessage.Type.TXT);
            invite.addBody(new EMTextMessageBody(text));
            invite.setAttribute("conferenceId", conferenceId);
            invite.setTo(user);
            invite.setChatType(EMMessage.ChatType.Chat);
            EMClient.getInstance().chatManager().sendMessage(invite);
        }
    }
}
