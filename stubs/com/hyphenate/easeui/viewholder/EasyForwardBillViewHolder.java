// Stand-in for the UI kit fork's EasyForwardBillViewHolder: the holder of a transfer row; the chat fragment handles its clicks.
package com.hyphenate.easeui.viewholder;

import android.view.View;

import com.hyphenate.easeui.interfaces.MessageListItemClickListener;

public class EasyForwardBillViewHolder extends EaseChatRowViewHolder {
    public EasyForwardBillViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }
}
