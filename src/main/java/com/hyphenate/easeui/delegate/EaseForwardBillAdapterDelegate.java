/*
 * Picks out custom chat messages whose event is "moneyBill" and supplies the bill chat row and its
 * view holder to render them. Recalled messages are excluded before the type is checked. Sender
 * and receiver share the same row class, which takes the isSender flag.
 */
package com.hyphenate.easeui.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.viewholder.EasyForwardBillViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EasyChatRowForwardBill;

public class EaseForwardBillAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {
    public EaseForwardBillAdapterDelegate() {
    }

    public EaseForwardBillAdapterDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        super(itemClickListener, itemStyle);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // A true "message_recall" attribute rejects the message whatever its type or event.
        if (item.getBooleanAttribute("message_recall", false)) {
            return false;
        }
        // The type test runs first, so the body is cast to a custom body only when the message
        // really is custom.
        return item.getType() == EMMessage.Type.CUSTOM && ((EMCustomMessageBody) item.getBody()).event().equals("moneyBill");
    }


    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new EasyChatRowForwardBill(parent.getContext(),isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new EasyForwardBillViewHolder(view,itemClickListener);
    }
}
