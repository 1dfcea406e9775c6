/*
 * Draws a one-to-one voice call record with the voice icon and no title.
 */
package com.drasadex.group.mall.section.chat.views;

import android.content.Context;

import com.drasadex.group.mall.R;

/**
 * The record of a one-to-one voice call (a text message with the call kit's attributes).
 */
public class ChatRowVoiceCall extends ChatRowIconText {

    public ChatRowVoiceCall(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_voice_menu;
    }
}
