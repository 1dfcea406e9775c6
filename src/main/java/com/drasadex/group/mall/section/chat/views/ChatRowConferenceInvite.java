/*
 * Renders a conference invite text message as an icon row, using the video icon and a fixed title
 * string above the message text.
 */
package com.drasadex.group.mall.section.chat.views;

import android.content.Context;

import com.drasadex.group.mall.R;

/**
 * An invitation to a group's voice and video conference: a text message with the attribute
 * "conferenceId", sent by ConferenceInviteActivity.
 */
public class ChatRowConferenceInvite extends ChatRowIconText {

    public ChatRowConferenceInvite(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_video_menu;
    }

    /**
     * Overrides the base null title, so the title line is always shown for invites.
     */
    @Override
    protected String getTitleText() {
        return context.getString(R.string.chat_conference_invite_title);
    }
}
