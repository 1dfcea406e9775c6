/*
 * Supplies two chat-list view holders, each built by a static create method that makes its custom
 * row view from the parent's context and the sender flag, then passes that view and the click
 * listener to EaseChatRowViewHolder. The outer holder wraps a ChatRowConferenceInvite row and the
 * nested one wraps an EasyChatRowRedGroup row.
 */
package com.drasadex.group.mall.section.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.drasadex.group.mall.section.chat.views.ChatRowConferenceInvite;
import com.drasadex.group.mall.section.chat.views.EasyChatRowRedGroup;

public class ChatConferenceInviteViewHolder extends EaseChatRowViewHolder {
    public ChatConferenceInviteViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    public static ChatConferenceInviteViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener listener) {
        return new ChatConferenceInviteViewHolder(new ChatRowConferenceInvite(parent.getContext(), isSender), listener);
    }

    /**
     * Bubble clicks get only the base class handling, and nothing extra runs for these rows.
     */
    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
    }

    /**
     * Static nested, so its create method can build it without an outer holder instance.
     */
    public static class EasGroupViewHolder extends EaseChatRowViewHolder {

        public EasGroupViewHolder(View itemView,
                                  MessageListItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
        }

        public static EasGroupViewHolder create(ViewGroup parent, boolean isSender,
                                                MessageListItemClickListener listener) {
            return new EasGroupViewHolder(new
                    EasyChatRowRedGroup(parent.getContext(),
                    isSender), listener);
        }

    }


}
