// Stand-in for the UI kit's EaseConversationInfo: one entry of a conversation list.
package com.hyphenate.easeui.modules.conversation.model;

public class EaseConversationInfo {
    private Object info;

    /** The entry's data, e.g. an EMConversation. */
    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
