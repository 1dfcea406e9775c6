/*
 * Draws a contact card message. It reads the custom body's params to show the recommended user's
 * nickname, uid and avatar. In a group, it also shows the sender's name above a received card.
 */
package com.drasadex.group.mall.section.chat.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.glide.ImageUtils;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.R;

import java.util.Map;

/**
 * A contact card: a custom "userCard" message whose params "uid", "nickname" and "avatar" name
 * the user it recommends.
 */
public class chatRowUserCard extends EaseChatRow {
    private TextView senderView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView uidView;

    public chatRowUserCard(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        // Both the sent and received layouts must contain the four ids looked up in
        // onFindViewById.
        inflater.inflate(showSenderType ? R.layout.chat_row_user_card_sent : R.layout.chat_row_user_card_received, this);
    }

    @Override
    protected void onFindViewById() {
        senderView = findViewById(R.id.tv_user_card_sender);
        avatarView = findViewById(R.id.iv_user_card_avatar);
        nicknameView = findViewById(R.id.tv_user_card_nickname);
        uidView = findViewById(R.id.tv_user_card_uid);
    }

    @Override
    protected void onSetUpView() {
        // The cast requires a custom body; any other body type throws ClassCastException, so this
        // row may only be used for custom card messages.
        Map<String, String> params = ((EMCustomMessageBody) message.getBody()).getParams();
        String uid = params.get("uid");
        String nickname = params.get("nickname");
        // A missing or empty nickname falls back to the uid: params holding only uid "u1" show
        // "u1" on both lines.
        nicknameView.setText(nickname == null || nickname.isEmpty() ? uid : nickname);
        uidView.setText(uid);
        // The avatar param may be absent, and ease_default_avatar is handed to the loader along
        // with it.
        ImageUtils.loadImage(params.get("avatar"), R.drawable.ease_default_avatar, avatarView);
        // Same rule as the icon rows: the sender's name shows only on received cards in group
        // chats.
        boolean showSender = !showSenderType && message.getChatType() == EMMessage.ChatType.GroupChat;
        senderView.setVisibility(showSender ? VISIBLE : GONE);
        if (showSender) {
            senderView.setText(EaseUserUtils.getNickname(message.getFrom()));
        }
    }
}
