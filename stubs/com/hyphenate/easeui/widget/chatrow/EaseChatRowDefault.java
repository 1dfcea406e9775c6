// Stand-in for the UI kit's built-in chat rows: text, picture, video, file, call record and any other message as a bubble.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;

/** Pictures show as images; everything else as the message's text or summary. */
public class EaseChatRowDefault extends EaseChatRow {
    private TextView nameView;
    private TextView textView;
    private ImageView imageView;
    private TextView stateView;

    public EaseChatRowDefault(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(showSenderType ? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, this);
    }

    @Override
    protected void onFindViewById() {
        nameView = findViewById(R.id.ease_row_name);
        textView = findViewById(R.id.ease_row_text);
        imageView = findViewById(R.id.ease_row_image);
        stateView = findViewById(R.id.ease_row_state);
    }

    @Override
    protected void onSetUpView() {
        boolean image = message.getType() == EMMessage.Type.IMAGE;
        textView.setVisibility(image ? GONE : VISIBLE);
        imageView.setVisibility(image ? VISIBLE : GONE);
        if (image) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            Object source = body.getLocalUri() != null ? body.getLocalUri() : body.getRemoteUrl();
            Glide.with(context).load(source).into(imageView);
        } else {
            String text = EaseCommonUtils.getMessageDigest(message, context);
            if (message.getType() == EMMessage.Type.VIDEO) {
                text += " " + ((EMVideoMessageBody) message.getBody()).getDuration() + "\"";
            } else if (message.getType() == EMMessage.Type.FILE) {
                text += " " + ((EMFileMessageBody) message.getBody()).getFileName();
            }
            textView.setText(text);
        }
        if (nameView != null) {
            boolean group = message.getChatType() != EMMessage.ChatType.Chat;
            nameView.setVisibility(group ? VISIBLE : GONE);
            nameView.setText(EaseUserUtils.getNickname(message.getFrom()));
        }
        if (stateView != null) {
            stateView.setVisibility(VISIBLE);
            if (message.status() == EMMessage.Status.FAIL) {
                stateView.setText(R.string.ease_msg_failed);
            } else if (message.status() != EMMessage.Status.SUCCESS) {
                stateView.setText(R.string.ease_msg_sending);
            } else if (message.getChatType() == EMMessage.ChatType.Chat) {
                stateView.setText(message.isAcked() ? R.string.ease_msg_read : R.string.ease_msg_unread);
            } else {
                stateView.setVisibility(View.GONE);
            }
        }
    }
}
