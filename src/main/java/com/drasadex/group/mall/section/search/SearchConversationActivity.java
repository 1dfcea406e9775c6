/*
 * Searches every local chat conversation in memory. nameOf gives the display name used both for
 * matching and for the row label. isGroup decides whether a tapped result opens as a group chat or
 * a single chat. An id is a group chat when the group manager knows that id, and a single chat
 * otherwise.
 */
package com.drasadex.group.mall.section.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds conversations whose id or shown name (the friend's name, the group's name) contains the
 * text, ignoring case; a result opens that chat.
 */
public class SearchConversationActivity extends SearchActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, SearchConversationActivity.class));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBar.setTitle(getString(R.string.search_conversation_title));
        query.setHint(R.string.search_conversation_hint);
    }

    @Override
    protected EaseBaseRecyclerViewAdapter getAdapter() {
        return new ConversationAdapter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void searchMessages(String query) {
        // Lowercasing with Locale.ROOT keeps matching the same whatever the device's language is.
        String text = query.toLowerCase(Locale.ROOT);
        List<EMConversation> result = new ArrayList<>();
        // Every conversation is scanned with no limit. Results keep the order of the map's values.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            String id = conversation.conversationId();
            // For example, "ann" matches the id "user_anna" or a friend whose nickname is "Anna".
            if (id.toLowerCase(Locale.ROOT).contains(text) || nameOf(id).toLowerCase(Locale.ROOT).contains(text)) {
                result.add(conversation);
            }
        }
        adapter.setData(result);
        // An empty list is still set, so the old results disappear before the toast.
        if (result.isEmpty()) {
            ToastUtils.showToast(R.string.search_no_result);
        }
    }

    @Override
    protected void onChildItemClick(View view, int position) {
        String id = ((EMConversation) adapter.getItem(position)).conversationId();
        // Group ids open with type 2, all others with 1.
        ChatActivity.actionStart(mContext, id, isGroup(id) ? 2 : 1);
    }

    private static boolean isGroup(String conversationId) {
        // True only when the id belongs to a group the local group manager knows.
        return DemoHelper.getInstance().getGroupManager().getGroup(conversationId) != null;
    }

    /** The group's name, the friend's name, or else the id. */
    private static String nameOf(String conversationId) {
        // Groups are checked first, so an id known as a group never falls through to user info.
        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(conversationId);
        if (group != null) {
            return group.getGroupName() == null ? conversationId : group.getGroupName();
        }
        EaseUser user = DemoHelper.getInstance().getUserInfo(conversationId);
        // Falls back to the id when the user or the nickname is missing, so the lowercasing in
        // searchMessages always has a string.
        return user == null || user.getNickname() == null ? conversationId : user.getNickname();
    }

    private static class ConversationAdapter extends SearchResultAdapter<EMConversation> {
        @Override
        protected String nameOf(EMConversation item) {
            return SearchConversationActivity.nameOf(item.conversationId());
        }

        @Override
        protected String avatarOf(EMConversation item) {
            String id = item.conversationId();
            // Groups, and users with no stored info, give a null avatar.
            EaseUser user = isGroup(id) ? null : DemoHelper.getInstance().getUserInfo(id);
            return user == null ? null : user.getAvatar();
        }
    }
}
