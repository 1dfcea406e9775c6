// Stand-in for the Hyphenate SDK's EMConversation: one chat, with a user or a group, and its messages.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the messages in time order. Received messages arrive through the chat manager; reading
 * them is reported to the IM service by markAllMessagesAsRead.
 */
public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String conversationId;
    private final EMConversationType type;
    private final EMChatManager manager;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type, EMChatManager manager) {
        this.conversationId = conversationId;
        this.type = type;
        this.manager = manager;
    }

    /** The peer's username, or the group id. */
    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    /** A copy of the list, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.isUnread()) {
                n++;
            }
        }
        return n;
    }

    /** Marks every message read here and tells the IM service, which acks them to their senders. */
    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage m : messages) {
                m.setUnread(false);
            }
        }
        // The SDK's markAllMessagesAsRead only clears the local unread state, and read acks take a
        // separate call; this stub reports the read to the server as well.
        manager.reportRead(this);
    }

    /** Removes a message from this user's history (here and on the server). */
    public void removeMessage(String msgId) {
        if (remove(msgId) != null) {
            // Unlike this stub, the SDK's removeMessage deletes only the local copy and leaves the
            // server's history as it is.
            manager.reportDeleted(Collections.singletonList(msgId));
        }
    }

    /** The messages whose text holds keywords (recalled ones aside), newest first. */
    public synchronized List<EMMessage> searchMessages(String keywords) {
        List<EMMessage> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            EMMessage m = messages.get(i);
            if (m.getBody() instanceof EMTextMessageBody && !m.isRecalled()
                    && ((EMTextMessageBody) m.getBody()).getMessage().contains(keywords)) {
                found.add(m);
            }
        }
        return found;
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    synchronized void add(EMMessage message) {
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    synchronized EMMessage remove(String msgId) {
        EMMessage m = find(msgId);
        if (m != null) {
            messages.remove(m);
        }
        return m;
    }
}
