/*
 * A shared base for chat rows that draw a text message as an icon, an optional title and the text.
 * EaseChatRow calls the three hooks in this order: inflate the layout for the row's side, find the
 * four views, then fill them from the message. Subclasses supply only the icon and, optionally,
 * the title.
 */
package com.drasadex.group.mall.section.chat.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.R;

/**
 * A text message shown with an icon and an optional title in its bubble: the base of the call
 * record and conference invite rows. In a group the sender's name shows above a received bubble.
 */
public abstract class ChatRowIconText extends EaseChatRow {
    private TextView nameView;
    private ImageView iconView;
    private TextView titleView;
    private TextView textView;

    public ChatRowIconText(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        // showSenderType picks the sent or received layout, and both must contain all four ids
        // looked up in onFindViewById.
        inflater.inflate(showSenderType ? R.layout.chat_row_icon_sent : R.layout.chat_row_icon_received, this);
    }

    @Override
    protected void onFindViewById() {
        nameView = findViewById(R.id.tv_row_icon_name);
        iconView = findViewById(R.id.iv_row_icon);
        titleView = findViewById(R.id.tv_row_icon_title);
        textView = findViewById(R.id.tv_row_icon_text);
    }

    @Override
    protected void onSetUpView() {
        iconView.setImageResource(getIconRes());
        String title = getTitleText();
        // A null title hides the line. An empty string keeps it visible but blank.
        titleView.setVisibility(title == null ? GONE : VISIBLE);
        titleView.setText(title);
        // A body that is not text shows an empty line instead of failing the cast.
        textView.setText(message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
        // The sender's name shows only on received rows in group chats; one-to-one chats and the
        // user's own messages hide it.
        boolean showName = !showSenderType && message.getChatType() == EMMessage.ChatType.GroupChat;
        nameView.setVisibility(showName ? VISIBLE : GONE);
        if (showName) {
            nameView.setText(EaseUserUtils.getNickname(message.getFrom()));
        }
    }

    /** The icon at the start of the bubble. */
    protected abstract int getIconRes();

    /** A bold line above the text, or null for none. */
    protected String getTitleText() {
        return null;
    }
}
