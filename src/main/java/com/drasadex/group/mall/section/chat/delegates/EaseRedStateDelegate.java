/*
 * Claims custom messages whose event is "custNoticeSuccess", skipping recalled ones, and shows
 * them as an EasyChatRowRedState inside an EasRedStateViewHolder. isForViewType first rejects
 * recalled messages, then rejects several named events, and finally requires both the CUSTOM type
 * and that exact event name. Its createViewHolder is public, which widens the access of the base
 * method.
 */
package com.drasadex.group.mall.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.section.chat.viewholder.EasRedStateViewHolder;
import com.drasadex.group.mall.section.chat.views.EasyChatRowRedState;

public class EaseRedStateDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    public EaseRedStateDelegate() {
    }

    public EaseRedStateDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        super(itemClickListener, itemStyle);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        if (item.getBooleanAttribute("message_recall",false)) {
            return false;
        }
            // The instanceof test guards the cast for any body class. The listed events, matched
            // exactly as spelled here, return false before the final check is reached.
            if(item.getBody() instanceof EMCustomMessageBody){
                EMCustomMessageBody body = (EMCustomMessageBody) item.getBody();
                if(body.event().equals("userCard")){
                    return false;
                }
                if(body.event().equals("redPack")){
                    return false;
                }
                if(body.event().equals("moneyBill")){
                    return false;
                }
                if(body.event().equals("geoupNoticeSuccess")){
                    return false;
                }
            }

        // && short-circuits, so the cast runs only for CUSTOM messages. Any event other than
        // "custNoticeSuccess" ends in false.
        return item.getType() == EMMessage.Type.CUSTOM &&
                ((EMCustomMessageBody) item.getBody()).event().equals("custNoticeSuccess");

    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new EasyChatRowRedState(parent.getContext(),isSender);
    }

    @Override
    public EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new EasRedStateViewHolder(view,itemClickListener);
    }
}
