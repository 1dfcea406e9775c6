/*
 * Routes custom messages whose event is "userCard" to a contact-card row. isForViewType makes the
 * match, getEaseChatRow creates a chatRowUserCard for the given side, and createViewHolder pairs
 * that row with a ChatUserCardViewHolder that holds the click listener.
 */
package com.drasadex.group.mall.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.section.chat.viewholder.ChatUserCardViewHolder;
import com.drasadex.group.mall.section.chat.views.chatRowUserCard;

/**
 * 描述　: 个人名片
 */

public class ChatUserCardAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage,EaseChatRowViewHolder>{

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The body is cast only after the CUSTOM type check. Unlike the recall-aware delegates
        // here, no "message_recall" flag is read, so a recalled card still matches.
        if(item.getType() == EMMessage.Type.CUSTOM){
            EMCustomMessageBody body = (EMCustomMessageBody) item.getBody();
            return (body.event().equals("userCard"));
        }
        return false;

    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new chatRowUserCard(parent.getContext(),isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return  new ChatUserCardViewHolder(view,itemClickListener);
    }

}
