// Stand-in for the UI kit's EaseMessageAdapterDelegate: decides whether it shows a message and makes the row and holder for it.
package com.hyphenate.easeui.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.model.styles.EaseMessageListItemStyle;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/** Registered with EaseIM.addMessageType; the message list sets the click listener. */
public abstract class EaseMessageAdapterDelegate<T, VH extends EaseChatRowViewHolder> {
    private MessageListItemClickListener itemClickListener;

    public EaseMessageAdapterDelegate() {
    }

    /**
     * itemStyle is ignored here; the kit's delegate keeps it to style its rows.
     */
    public EaseMessageAdapterDelegate(MessageListItemClickListener itemClickListener, EaseMessageListItemStyle itemStyle) {
        this.itemClickListener = itemClickListener;
    }

    public void setListItemClickListener(MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public abstract boolean isForViewType(T item, int position);

    protected abstract EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender);

    protected abstract VH createViewHolder(View view, MessageListItemClickListener itemClickListener);

    /** A new row for the sent or received side, wrapped in its holder. */
    public VH onCreateViewHolder(ViewGroup parent, boolean isSender) {
        return createViewHolder(getEaseChatRow(parent, isSender), itemClickListener);
    }
}
