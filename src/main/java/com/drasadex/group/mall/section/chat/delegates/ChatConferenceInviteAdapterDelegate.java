/*
 * Decides which chat messages show as a conference-invite row, and builds that row. isForViewType
 * accepts text messages that are not flagged "message_recall" and have a non-empty "conferenceId"
 * attribute. For an accepted message, getEaseChatRow makes a ChatRowConferenceInvite for the
 * sender or receiver side, and createViewHolder wraps that view and the click listener in a
 * ChatConferenceInviteViewHolder.
 */
package com.drasadex.group.mall.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.section.chat.viewholder.ChatConferenceInviteViewHolder;
import com.drasadex.group.mall.section.chat.views.ChatRowConferenceInvite;

/**
 * 描述　: 视频邀请
 */

public class ChatConferenceInviteAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage,EaseChatRowViewHolder>{

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // Recall is checked first, so a recalled invite is left to other delegates even though it
        // still carries a conferenceId.
        if (item.getBooleanAttribute("message_recall",false)) {
            return false;
        }
        if(item.getType() == EMMessage.Type.TXT
                && !item.getStringAttribute("conferenceId","").equals("")){
            return true;
        }
        return false;

    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new ChatRowConferenceInvite(parent.getContext(),isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return  new ChatConferenceInviteViewHolder(view,itemClickListener);
    }

}
