/*
 * Claims text messages that the call kit marks as call-info records for a one-to-one voice call,
 * and renders them with ChatRowVoiceCall and ChatVoiceCallViewHolder. Both attribute lookups run
 * for every message before the type test, and all three conditions must hold for a match.
 */
package com.drasadex.group.mall.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.utils.EaseMsgUtils;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.section.chat.viewholder.ChatVoiceCallViewHolder;
import com.drasadex.group.mall.section.chat.views.ChatRowVoiceCall;

/**
 * 描述　: 语音通话
 */

public class ChatVoiceCallAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage,EaseChatRowViewHolder>{

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        boolean callInfo = item.getStringAttribute(EaseMsgUtils.CALL_MSG_TYPE,"").equals(EaseMsgUtils.CALL_MSG_INFO);
        // Missing attributes fall back to the defaults given here. Because the call type must
        // equal SINGLE_VOICE_CALL's code, video-call records that carry the same info marker are
        // left to the video-call delegate.
        boolean callType = item.getIntAttribute(EaseMsgUtils.CALL_TYPE,0) == EaseCallType.SINGLE_VOICE_CALL.code;

        if(item.getType() == EMMessage.Type.TXT &&
                callInfo
                && callType){
            return true;
        }
        return false;

    }

    /**
     * isSender picks the outgoing or incoming form of the row.
     */
    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new ChatRowVoiceCall(parent.getContext(),isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return  new ChatVoiceCallViewHolder(view,itemClickListener);
    }

}
