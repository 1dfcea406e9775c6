/*
 * Claims custom messages whose event is "redPack" and that are not flagged as recalled, and pairs
 * each one with an EasyChatRowRedPack view and an EasyRedPackViewHolder. The two-argument
 * constructor passes a click listener and a list item style up to the base delegate; the
 * no-argument constructor passes neither.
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

public class EaseRedPackAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    public EaseRedPackAdapterDelegate() {
    }

    public EaseRedPackAdapterDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        super(itemClickListener, itemStyle);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        if (item.getBooleanAttribute("message_recall",false)) {
            return false;
        }
        // The type test comes before the cast below, so a non-custom body returns false instead of
        // throwing ClassCastException.
        if (item.getType() != EMMessage.Type.CUSTOM) {
            return false;
        }
        EMCustomMessageBody body = (EMCustomMessageBody) item.getBody();

        return body.event().equals("redPack") ;

    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new EasyChatRowRedPack(parent.getContext(),isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new EasyRedPackViewHolder(view,itemClickListener);
    }
}
