/*
 * Pairs a chat message with an integer position in one object with public fields.
 */
package com.hyphenate.easeui.modules;

import com.hyphenate.chat.EMMessage;

public class MessageEvent {
    public MessageEvent(EMMessage message,int pos){
        this.message = message;
        this.pos = pos;
    }
    public int pos;
    public EMMessage message;
}
