// Stand-in for the Hyphenate SDK's EMMessageListener: news about the logged-in user's messages.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Registered with EMChatManager.addMessageListener. Called on an SDK thread, never on the main
 * thread.
 */
public interface EMMessageListener {
    /** New messages from others, already added to their conversations. */
    void onMessageReceived(List<EMMessage> messages);

    /** CMD messages; they are never stored in a conversation. */
    default void onCmdMessageReceived(List<EMMessage> messages) {
    }

    /** Sent messages that the peer has now read. */
    default void onMessageRead(List<EMMessage> messages) {
    }

    /** Stored messages that their sender recalled; they now carry the attribute "message_recall". */
    default void onMessageRecalled(List<EMMessage> messages) {
    }

    /** A stored message changed otherwise, e.g. a sent one succeeded or failed; change names what. */
    default void onMessageChanged(EMMessage message, Object change) {
    }
}
