/*
 * A chat-list holder for video call record rows. create builds a ChatRowVideoCall on the sent or
 * received side and wraps it. Tapping the bubble runs the base click handling and then starts a
 * single video call through EaseCallKit.
 */
package com.drasadex.group.mall.section.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.drasadex.group.mall.section.chat.views.ChatRowVideoCall;

/**
 * Holder for video call records; tapping one calls the other party again.
 */
public class ChatVideoCallViewHolder extends EaseChatRowViewHolder {

    public ChatVideoCallViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    public static ChatVideoCallViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener listener) {
        return new ChatVideoCallViewHolder(new ChatRowVideoCall(parent.getContext(), isSender), listener);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        // The base handler runs first, so the item click listener still sees the tap before the
        // call starts.
        super.onBubbleClick(message);
        // The other party of a one-to-one chat, whichever side the record is on.
        EaseCallKit.getInstance().startSingleCall(EaseCallType.SINGLE_VIDEO_CALL, message.getUserName(), null);
    }
}
