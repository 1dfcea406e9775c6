// Stand-in for the UI kit's EaseChatRowViewHolder: the RecyclerView holder of one chat row, handling its clicks.
package com.hyphenate.easeui.viewholder;

import android.content.Context;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * itemView must be an EaseChatRow. A click on the row's bubble (or the row, without a bubble)
 * goes to the listener first and, unless it handles it, to onBubbleClick; a long click goes to
 * the listener only. The avatar, if the row has one, reports the sender.
 */
public class EaseChatRowViewHolder extends EaseBaseRecyclerViewAdapter.ViewHolder<EMMessage> {
    private final MessageListItemClickListener listener;
    private EMMessage message;

    public EaseChatRowViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView);
        this.listener = itemClickListener;
        EaseChatRow row = getChatRow();
        View bubble = row.getBubbleView() != null ? row.getBubbleView() : row;
        bubble.setOnClickListener(v -> {
            if (message != null && (listener == null || !listener.onBubbleClick(message))) {
                onBubbleClick(message);
            }
        });
        bubble.setOnLongClickListener(v -> message != null && listener != null && listener.onBubbleLongClick(v, message));
        View avatar = row.getAvatarView();
        if (avatar != null) {
            avatar.setOnClickListener(v -> {
                if (message != null && listener != null) {
                    listener.onUserAvatarClick(message.getFrom());
                }
            });
            avatar.setOnLongClickListener(v -> {
                if (message != null && listener != null) {
                    listener.onUserAvatarLongClick(message.getFrom());
                }
                return true;
            });
        }
    }

    @Override
    public void initView(View itemView) {
    }

    @Override
    public void setData(EMMessage item, int position) {
        message = item;
        getChatRow().setUpView(item, position);
    }

    /** The row's own click handling, after the listener passed it on; nothing by default. */
    public void onBubbleClick(EMMessage message) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public EaseChatRow getChatRow() {
        return (EaseChatRow) itemView;
    }
}
