// Stand-in for the UI kit's built-in row delegates: takes every message, used after the registered ones.
package com.hyphenate.easeui.delegate;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowDefault;

/** A tap on a picture opens it large; on a video or file, opens its URL. */
public class EaseDefaultAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {
    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return true;
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new EaseChatRowDefault(parent.getContext(), isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new EaseChatRowViewHolder(view, itemClickListener) {
            @Override
            public void onBubbleClick(EMMessage message) {
                if (!(message.getBody() instanceof EMFileMessageBody)) {
                    return;
                }
                EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                Uri uri = body.getLocalUri() != null ? body.getLocalUri()
                        : body.getRemoteUrl() != null ? Uri.parse(body.getRemoteUrl()) : null;
                if (uri == null) {
                    return;
                }
                Intent intent;
                if (message.getType() == EMMessage.Type.IMAGE) {
                    intent = new Intent(getContext(), EaseShowBigImageActivity.class).putExtra("remoteUrl", uri.toString());
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                try {
                    getContext().startActivity(intent);
                } catch (RuntimeException e) {
                    // No app to open it, or the screen is not declared.
                }
            }
        };
    }
}
