/*
 * Chat-list view holder around an EasyChatRowRedState row, built by create from the parent's
 * context and the sender flag, with binding and clicks left to EaseChatRowViewHolder.
 */
package com.drasadex.group.mall.section.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.drasadex.group.mall.section.chat.views.EasyChatRowRedState;

public class EasRedStateViewHolder extends EaseChatRowViewHolder {

    public EasRedStateViewHolder(View itemView,
                                 MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    /**
     * Creating the holder through this factory builds the row view and the holder together.
     */
    public static EasRedStateViewHolder create(ViewGroup parent, boolean isSender,
                                               MessageListItemClickListener listener) {
        return new EasRedStateViewHolder(new EasyChatRowRedState(parent.getContext(),
                isSender), listener);
    }

}
