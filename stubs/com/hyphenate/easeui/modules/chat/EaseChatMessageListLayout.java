// Stand-in for the UI kit's EaseChatMessageListLayout: the list of a conversation's messages, each
// shown by the first registered row delegate that takes it.
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.delegate.EaseDefaultAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Call its methods on the main thread. Showing the messages marks the conversation read. A chat
 * history shows the messages from the one it was opened at, that one at the top.
 */
public class EaseChatMessageListLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final MessageAdapter adapter = new MessageAdapter();
    private String conversationId;
    private int chatType;
    private String historyMsgId;

    public EaseChatMessageListLayout(Context context) {
        super(context);
        // Unlike the UI kit's message list, which wraps the list in a pull-to-refresh view that
        // loads older messages page by page, this stub has no pull-to-refresh. It shows only what
        // the conversation's getAllMessages returns.
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void init(String conversationId, int chatType, MessageListItemClickListener listener) {
        this.conversationId = conversationId;
        this.chatType = chatType;
        adapter.delegates.clear();
        for (Class<? extends EaseMessageAdapterDelegate> type : EaseIM.getInstance().getMessageTypes()) {
            try {
                adapter.delegates.add(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                EMLog.e("EaseChatMessageList", "cannot create " + type.getName() + ": " + e);
            }
        }
        adapter.delegates.add(new EaseDefaultAdapterDelegate());
        for (EaseMessageAdapterDelegate d : adapter.delegates) {
            d.setListItemClickListener(listener);
        }
    }

    void setHistoryMsgId(String msgId) {
        historyMsgId = msgId;
        layoutManager.setStackFromEnd(msgId == null);
    }

    public boolean isGroupChat() {
        return chatType == EaseChatFragment.CHATTYPE_GROUP;
    }

    /** Reloads the messages, keeping the scroll position. */
    public void refreshMessages() {
        EMConversation conversation = conversation();
        List<EMMessage> messages = conversation.getAllMessages();
        int from = historyMsgId == null ? 0 : Math.max(0, indexOf(messages, historyMsgId));
        adapter.setData(new ArrayList<>(messages.subList(from, messages.size())));
        if (conversation.getUnreadMsgCount() > 0) {
            conversation.markAllMessagesAsRead();
        }
    }

    /** Reloads the messages and scrolls to the newest (a history stays at its message). */
    public void refreshToLatest() {
        refreshMessages();
        if (historyMsgId == null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** Redraws the shown message with the same msgId. */
    void refreshMessage(EMMessage message) {
        int i = indexOf(message);
        if (i >= 0) {
            adapter.notifyItemChanged(i);
        }
    }

    /** The list position of the message with the same msgId, or -1. */
    int indexOf(EMMessage message) {
        return indexOf(adapter.getData(), message.getMsgId());
    }

    private static int indexOf(List<EMMessage> data, String msgId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    private EMConversation conversation() {
        EMConversation.EMConversationType type = chatType == EaseChatFragment.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
                : chatType == EaseChatFragment.CHATTYPE_CHATROOM ? EMConversation.EMConversationType.ChatRoom
                : EMConversation.EMConversationType.Chat;
        return EMClient.getInstance().chatManager().getConversation(conversationId, type, true);
    }

    /** View type = delegate index * 2, plus 1 for a sent message. */
    private static class MessageAdapter extends EaseBaseRecyclerViewAdapter<EMMessage> {
        final List<EaseMessageAdapterDelegate> delegates = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            int index = delegates.size() - 1;
            for (int i = 0; i < delegates.size() - 1; i++) {
                boolean match;
                try {
                    match = delegates.get(i).isForViewType(message, position);
                } catch (RuntimeException e) {
                    match = false;
                }
                if (match) {
                    index = i;
                    break;
                }
            }
            return index * 2 + (message.direct() == EMMessage.Direct.SEND ? 1 : 0);
        }

        @Override
        public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            return delegates.get(viewType / 2).onCreateViewHolder(parent, viewType % 2 == 1);
        }
    }
}
