/*
 * Carries an integer menu type code in a public, mutable field.
 */
package com.drasadex.group.mall.section.chat.fragment;

public class ChatMenuEvent {
    public int type ;

    public ChatMenuEvent(int type) {
        this.type = type;
    }
}
