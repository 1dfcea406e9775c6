/*
 * Searches within one chat. initIntent reads conversationId and chatType from the extras, and
 * searchMessages asks that conversation for messages matching the text. The keyword goes to the
 * adapter together with the results. A tap opens the chat history at the message, passing its
 * message id along with the same conversation and type.
 */
package com.drasadex.group.mall.section.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.chat.activity.ChatHistoryActivity;
import com.drasadex.group.mall.section.search.adapter.SearchMessageAdapter;

import java.util.List;

/**
 * Finds the messages of one chat (extras "conversationId", "chatType") that hold the text; a
 * result opens the chat history at that message.
 */
public class SearchMessageActivity extends SearchActivity {
    /**
     * Set in initIntent and used both by the search and by the row tap.
     */
    private String conversationId;
    private int chatType;

    public static void actionStart(Context context, String conversationId, int chatType) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("chatType", chatType);
        context.startActivity(intent);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        conversationId = intent.getStringExtra("conversationId");
        // A missing extra gives 1, the same code the other search screens use for single chats.
        chatType = intent.getIntExtra("chatType", 1);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBar.setTitle(getString(R.string.search_message_title));
        query.setHint(R.string.search_message_hint);
    }

    @Override
    protected EaseBaseRecyclerViewAdapter getAdapter() {
        return new SearchMessageAdapter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void searchMessages(String query) {
        List<EMMessage> result = EMClient.getInstance().chatManager().getConversation(conversationId).searchMessages(query);
        ((SearchMessageAdapter) adapter).setKeyword(query);
        adapter.setData(result);
        if (result.isEmpty()) {
            ToastUtils.showToast(R.string.search_no_result);
        }
    }

    @Override
    protected void onChildItemClick(View view, int position) {
        // The history screen gets the same conversation and type, plus the tapped message's id.
        ChatHistoryActivity.actionStart(mContext, conversationId, chatType, ((EMMessage) adapter.getItem(position)).getMsgId());
    }
}
