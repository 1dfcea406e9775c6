/*
 * Adapter delegate that claims custom messages whose event is "geoupNoticeSuccess". It draws them
 * with EasyChatRowRedGroup and binds them through the nested EasGroupViewHolder.
 */
package com.drasadex.group.mall.section.chat.views;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.section.chat.viewholder.ChatConferenceInviteViewHolder;

/**
 * group notice message
 */
public class EaseGredNoticeDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    public EaseGredNoticeDelegate() {
        super();
    }

    public EaseGredNoticeDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        super(itemClickListener, itemStyle);
    }

    @Override
    public boolean isForViewType(EMMessage message, int position) {
        // Four known custom events are rejected early so that other delegates can claim them. Any
        // of them would also fail the final event check.
        if (message.getBody() instanceof EMCustomMessageBody){
            EMCustomMessageBody customMessageBody = (EMCustomMessageBody) message.getBody();
            if (customMessageBody.event().equals("userCard")){
                return false;
            }
            if (customMessageBody.event().equals("redPack")){
                return false;
            }
            if (customMessageBody.event().equals("moneyBill")){
                return false;
            }
            if (customMessageBody.event().equals("custNoticeSuccess")){
                return false;
            }
        }
        // The type test runs before the cast, so non-custom messages return false without being
        // cast.
        return message.getType() == EMMessage.Type.CUSTOM && (( EMCustomMessageBody ) message.getBody()).event().equals("geoupNoticeSuccess");
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        // The row casts the body to EMCustomMessageBody. That cast holds because isForViewType
        // only admits custom messages.
        return new EasyChatRowRedGroup(parent.getContext(), isSender);
    }

    @Override
    public EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new ChatConferenceInviteViewHolder.EasGroupViewHolder(view, itemClickListener);
    }
}
