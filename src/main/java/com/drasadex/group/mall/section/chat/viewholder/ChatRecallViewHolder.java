/*
 * Chat-list view holder whose row is a ChatRowRecall view, with all binding and click handling
 * inherited from EaseChatRowViewHolder.
 */
package com.drasadex.group.mall.section.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.drasadex.group.mall.section.chat.views.ChatRowRecall;

public class ChatRecallViewHolder extends EaseChatRowViewHolder {
    public ChatRecallViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }
    /**
     * Uses the parent's context for the row and passes isSender through to it, so the caller fixes
     * the row's side once per holder.
     */
    public static ChatRecallViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener listener) {
        return new ChatRecallViewHolder(new ChatRowRecall(parent.getContext(), isSender), listener);
    }
}
