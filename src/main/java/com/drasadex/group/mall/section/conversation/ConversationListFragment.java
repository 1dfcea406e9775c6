/*
 * Builds the conversation list from the chat SDK's conversations each time refresh runs; onResume,
 * showing the hidden tab and any of five LiveDataBus keys all call it. refresh keeps only
 * conversations with at least one loaded message, sorts them by their last message's time and
 * swaps the whole list into the adapter. convert then looks up names and avatars in DemoHelper for
 * each row as it binds. Empty conversations are never shown, and the no-data text follows the
 * filtered list.
 */
package com.drasadex.group.mall.section.conversation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.section.base.BaseInitFragment;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat service's conversations that hold messages, newest first: the friend (remark or
 * nickname, avatar) or the group's name, the last message, its time and the unread count. A row
 * opens the chat. Refreshed whenever the tab shows and when messages or the contacts change
 * ("message_change", "contact_change" and the other keys of the LiveDataBus).
 */
public class ConversationListFragment extends BaseInitFragment {
    /**
     * Created with the fragment rather than in initView, so the same adapter is reattached if the
     * view is rebuilt.
     */
    private final BaseQuickAdapter<EMConversation, BaseViewHolder> adapter =
            new BaseQuickAdapter<EMConversation, BaseViewHolder>(R.layout.item_conversation) {
                @Override
                protected void convert(BaseViewHolder holder, EMConversation conversation) {
                    String id = conversation.conversationId();
                    EMMessage last = lastMessage(conversation);
                    int unread = conversation.getUnreadMsgCount();
                    String avatar = null;
                    // The conversation id is the fallback name when no group name or nickname is
                    // found.
                    String name = id;
                    if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(id);
                        if (group != null && !TextUtils.isEmpty(group.getGroupName())) name = group.getGroupName();
                    } else {
                        EaseUser user = DemoHelper.getInstance().getUserInfo(id);
                        if (user != null && !TextUtils.isEmpty(user.getNickname())) name = user.getNickname();
                        // Only single chats get an avatar; groups pass null to the image load
                        // below, which has the default avatar as its placeholder.
                        if (user != null) avatar = user.getAvatar();
                    }
                    // With no message the digest and time are blank. The unread badge caps at
                    // "99+", so 150 shows "99+" and 0 hides the badge.
                    holder.setText(R.id.tvConversationName, name)
                            .setText(R.id.tvConversationMessage, last == null ? "" : EaseCommonUtils.getMessageDigest(last, getContext()))
                            .setText(R.id.tvConversationTime, last == null ? "" : EaseDateUtils.getTimestampString(getContext(), new Date(last.getMsgTime())))
                            .setText(R.id.tvConversationUnread, unread > 99 ? "99+" : String.valueOf(unread))
                            .setGone(R.id.tvConversationUnread, unread == 0);
                    ImageUtils.loadImage(avatar, R.drawable.ease_default_avatar, holder.getView(R.id.ivConversationAvatar));
                }
            };
    private TextView tvNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.rvConversation);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        tvNoData = findViewById(R.id.tvNoData);
        adapter.setOnItemClickListener((a, view, position) -> {
            EMConversation conversation = adapter.getItem(position);
            // Group chats open with type 2 and every other conversation type with 1.
            ChatActivity.actionStart(mContext, conversation.conversationId(),
                    conversation.getType() == EMConversation.EMConversationType.GroupChat ? 2 : 1);
        });
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again with the next view.
        for (String key : new String[]{"message_change", "conversation_read", "conversation_delete", "message_not_send", "contact_change"}) {
            LiveDataBus.get().with(key).observe(getViewLifecycleOwner(), event -> refresh());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up messages that arrived while the screen was not in front.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched by hide and show gets no onResume, so showing it again refreshes
        // here.
        if (!hidden) refresh();
    }

    private void refresh() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (lastMessage(conversation) != null) list.add(conversation);
        }
        // lastMessage cannot be null here because the loop kept only conversations that have a
        // message. Comparing b before a puts the newest first.
        list.sort((a, b) -> Long.compare(lastMessage(b).getMsgTime(), lastMessage(a).getMsgTime()));
        // Replaces the whole data set rather than diffing.
        adapter.setNewInstance(list);
        tvNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static EMMessage lastMessage(EMConversation conversation) {
        List<EMMessage> messages = conversation.getAllMessages();
        // Takes the last of the messages the conversation has loaded; an empty list means the
        // conversation gets no row.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
