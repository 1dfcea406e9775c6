/*
 * Reuses the ChatActivity screen to show chat history. actionStart launches it with the
 * conversation id, chat type and a history message id as intent extras.
 */
package com.drasadex.group.mall.section.chat.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 历史聊天详情页
 */
public class ChatHistoryActivity extends ChatActivity {

    public static void actionStart(Context context, String conversationId, int chatType, String msgId) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("chatType", chatType);
        intent.putExtra("history_msg_id", msgId);
        context.startActivity(intent);
    }

}
