// Stand-in for the UI kit fork's EaseChatLayout: a chat screen's body, i.e. the message list over the
// input area, sending what the fragment asks for and showing what arrives.
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.modules.MessageEvent;
import com.hyphenate.easeui.modules.chat.interfaces.OnRecallMessageResultListener;
import com.hyphenate.easeui.modules.menu.EasePopupWindowHelper;
import com.hyphenate.easeui.modules.menu.MenuItemBean;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every message sent here goes to the conversation (conversationId, with the chat type of the
 * screen). After a send succeeds the fragment's onMessageSuccess runs and an EventBus
 * MessageEvent(message, list position) is posted; after it fails, onChatError. Messages arriving
 * while the screen is open (received, recalled, read, sent elsewhere) refresh the list. All
 * callbacks to the fragment come on the main thread.
 */
public class EaseChatLayout extends LinearLayout {
    /** CMD actions of the typing notice. */
    public static final String ACTION_TYPING_BEGIN = "TypingBegin";
    public static final String ACTION_TYPING_END = "TypingEnd";
    private static final long TYPING_MS = 5000;

    private final EaseChatMessageListLayout messageListLayout;
    private final EaseChatInputMenu inputMenu;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<MenuItemBean> extraMenuItems = new ArrayList<>();
    private EaseChatFragment host;
    private final Runnable typingEnd = () -> host.onOtherTyping(ACTION_TYPING_END);
    private String conversationId;
    private int chatType;
    private EasePopupWindowHelper menuHelper;
    private OnRecallMessageResultListener recallListener;
    private boolean typingMonitor;
    private long lastTypingSent;

    /**
     * Unlike the UI kit's chat layout, this stub adds no voice recorder view and has no method
     * that sends voice messages.
     */
    public EaseChatLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        messageListLayout = new EaseChatMessageListLayout(context);
        inputMenu = new EaseChatInputMenu(context);
        addView(messageListLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void init(EaseChatFragment host, String conversationId, int chatType) {
        this.host = host;
        this.conversationId = conversationId;
        this.chatType = chatType;
        messageListLayout.init(conversationId, chatType, itemListener);
        inputMenu.setListener(inputListener);
    }

    /** Whether this is a group chat. */
    public boolean isGroupCon() {
        return chatType == EaseChatFragment.CHATTYPE_GROUP;
    }

    public EaseChatMessageListLayout getChatMessageListLayout() {
        return messageListLayout;
    }

    public EaseChatInputMenu getChatInputMenu() {
        return inputMenu;
    }

    /** The message menu's helper once it has been shown, else null. */
    public EasePopupWindowHelper getMenuHelper() {
        return menuHelper;
    }

    /** Adds an entry to the message menu (replacing one with the same item id). */
    public void addItemMenu(MenuItemBean item) {
        for (int i = 0; i < extraMenuItems.size(); i++) {
            if (extraMenuItems.get(i).getItemId() == item.getItemId()) {
                extraMenuItems.remove(i);
                break;
            }
        }
        extraMenuItems.add(item);
    }

    public void setOnRecallMessageResultListener(OnRecallMessageResultListener listener) {
        this.recallListener = listener;
    }

    /** When on, typing in a one-to-one chat tells the peer (CMD "TypingBegin", at most every 5 s). */
    public void turnOnTypingMonitor(boolean on) {
        typingMonitor = on;
    }

    public String getInputContent() {
        return inputMenu.getContent();
    }

    /** Puts "@nickname " at the cursor (without the "@" when it is already typed). */
    public void inputAtUsername(String username, boolean autoAddAtSymbol) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        EditText edit = inputMenu.getPrimaryMenu().getEditText();
        String text = (autoAddAtSymbol ? "@" : "") + EaseUserUtils.getNickname(username) + " ";
        edit.getText().insert(Math.max(0, edit.getSelectionStart()), text);
    }

    /** Sends the typed text, as the fragment decided after onSendMenuClick, and empties the box. */
    public void onSendMessage(String content) {
        if (TextUtils.isEmpty(content) || content.trim().isEmpty()) {
            return;
        }
        sendTextMessage(content);
        inputMenu.getPrimaryMenu().getEditText().setText("");
    }

    public void sendTextMessage(String content) {
        sendTextMessage(content, false);
    }

    /** needGroupAck asks group members for read receipts (groups only). */
    public void sendTextMessage(String content, boolean needGroupAck) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setIsNeedGroupAck(needGroupAck && isGroupCon());
        sendMessage(message);
    }

    public void sendImageMessage(Uri uri) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new EMImageMessageBody(uri));
        sendMessage(message);
    }

    /** duration in seconds. */
    public void sendVideoMessage(Uri uri, int duration) {
        if (uri == null) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        message.addBody(new EMVideoMessageBody(uri, duration));
        sendMessage(message);
    }

    public void sendLocationMessage(double latitude, double longitude, String address) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
        message.addBody(new EMLocationMessageBody(address, latitude, longitude));
        sendMessage(message);
    }

    public void sendFileMessage(Uri uri) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.addBody(new EMNormalFileMessageBody(uri));
        sendMessage(message);
    }

    /**
     * A red packet: event "redPack"; type is the kind (redPack for a one-to-one packet,
     * shouqired, normalred or zhushured in groups), chatType "onlyone" or "group", zsusername the
     * one user an exclusive packet is for, name the sender.
     */
    public void sendRedPackMessage(String redpackID, String zsusername, String chatType, String price, String title,
                                   String name, String type, String state) {
        Map<String, String> params = new HashMap<>();
        params.put("redpackID", redpackID);
        params.put("zsusername", zsusername);
        params.put("chatType", chatType);
        params.put("price", price);
        params.put("title", title);
        params.put("name", name);
        params.put("type", type);
        params.put("state", state);
        sendCustomMessage("redPack", params);
    }

    /** A transfer: event and param "type" are both type ("moneyBill"); name is the sender. */
    public void sendForwardBillMessage(String redpackID, String price, String name, String type, String state) {
        Map<String, String> params = new HashMap<>();
        params.put("redpackID", redpackID);
        params.put("price", price);
        params.put("name", name);
        params.put("type", type);
        params.put("state", state);
        sendCustomMessage(type, params);
    }

    /** A red packet notice (event "custNoticeSuccess"): getuId owns the packet, userId claimed it, type is the state. */
    public void sendRedStateMessage(String getuId, String userId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("getuId", getuId);
        params.put("userId", userId);
        params.put("type", type);
        sendCustomMessage("custNoticeSuccess", params);
    }

    /** Sends a message to this conversation, setting its receiver (if unset) and chat type. */
    public void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (message.getTo() == null) {
            message.setTo(conversationId);
        }
        message.setChatType(chatType == EaseChatFragment.CHATTYPE_GROUP ? EMMessage.ChatType.GroupChat
                : chatType == EaseChatFragment.CHATTYPE_CHATROOM ? EMMessage.ChatType.ChatRoom : EMMessage.ChatType.Chat);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                main.post(() -> {
                    messageListLayout.refreshMessages();
                    host.onMessageSuccess(message);
                    EventBus.getDefault().post(new MessageEvent(message, messageListLayout.indexOf(message)));
                });
            }

            @Override
            public void onError(int code, String error) {
                main.post(() -> {
                    messageListLayout.refreshMessages();
                    host.onChatError(code, error);
                });
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        messageListLayout.refreshToLatest();
    }

    /** Recalls through the SDK; the result goes to the recall listener. */
    public void recallMessage(EMMessage message) {
        EMClient.getInstance().chatManager().recallMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                main.post(() -> {
                    messageListLayout.refreshMessages();
                    if (recallListener != null) {
                        recallListener.recallSuccess(message);
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                main.post(() -> {
                    if (recallListener != null) {
                        recallListener.recallFail(code, error);
                    }
                });
            }
        });
    }

    /** Removes the message from this user's history. */
    public void deleteMessage(EMMessage message) {
        EMMessage stored = EMClient.getInstance().chatManager().getMessage(message.getMsgId());
        if (stored != null) {
            EMClient.getInstance().chatManager().getConversation(stored.getChatType() == EMMessage.ChatType.Chat
                    ? stored.getUserName() : stored.getTo()).removeMessage(stored.getMsgId());
        }
        messageListLayout.refreshMessages();
    }

    /** Redraws the shown message with the same msgId (after updateMessage). */
    public void refreshMessage(EMMessage message) {
        messageListLayout.refreshMessage(message);
    }

    private void sendCustomMessage(String event, Map<String, String> params) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody body = new EMCustomMessageBody(event);
        body.setParams(params);
        message.addBody(body);
        sendMessage(message);
    }

    private void showMenu(View anchor, EMMessage message) {
        if (menuHelper == null) {
            menuHelper = new EasePopupWindowHelper();
        }
        Context c = getContext();
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(0, R.id.action_chat_collect, 1, c.getString(R.string.ease_action_collect)));
        items.add(new MenuItemBean(0, R.id.action_chat_delete, 2, c.getString(R.string.ease_action_delete)));
        items.add(new MenuItemBean(0, R.id.action_chat_recall, 3, c.getString(R.string.ease_action_recall)));
        items.addAll(extraMenuItems);
        menuHelper.setItems(items);
        boolean recalled = message.getBooleanAttribute("message_recall", false);
        menuHelper.findItemVisible(R.id.action_chat_collect, message.getType() == EMMessage.Type.TXT && !recalled);
        menuHelper.findItemVisible(R.id.action_chat_recall, message.direct() == EMMessage.Direct.SEND
                && message.status() == EMMessage.Status.SUCCESS && !recalled);
        host.onPreMenu(menuHelper, message);
        menuHelper.show(anchor, item -> {
            if (host.onMenuItemClick(item, message)) {
                return;
            }
            if (item.getItemId() == R.id.action_chat_collect) {
                host.collectMessage(message);
            } else if (item.getItemId() == R.id.action_chat_delete) {
                deleteMessage(message);
            } else if (item.getItemId() == R.id.action_chat_recall) {
                recallMessage(message);
            }
        });
    }

    private boolean inThisChat(EMMessage m) {
        return m.getChatType() == EMMessage.ChatType.Chat ? !isGroupCon() && conversationId.equals(m.getUserName())
                : conversationId.equals(m.getTo());
    }

    private boolean anyInThisChat(List<EMMessage> messages) {
        for (EMMessage m : messages) {
            if (inThisChat(m)) {
                return true;
            }
        }
        return false;
    }

    private final MessageListItemClickListener itemListener = new MessageListItemClickListener() {
        @Override
        public boolean onBubbleClick(EMMessage message) {
            return host.onBubbleClick(message);
        }

        @Override
        public boolean onBubbleLongClick(View v, EMMessage message) {
            if (!host.onBubbleLongClick(v, message)) {
                showMenu(v, message);
            }
            return true;
        }

        @Override
        public void onUserAvatarClick(String username) {
            host.onUserAvatarClick(username);
        }

        @Override
        public void onUserAvatarLongClick(String username) {
            host.onUserAvatarLongClick(username);
        }
    };

    private final EaseChatInputMenu.Listener inputListener = new EaseChatInputMenu.Listener() {
        @Override
        public void onSendClick(String content) {
            host.onSendMenuClick(content);
        }

        @Override
        public void onMoreClick(View view) {
            host.onExtMenuClick(view);
        }

        @Override
        public void onExtendItemClick(View view, int itemId) {
            host.onChatExtendMenuItemClick(view, itemId);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            host.onTextChanged(s, start, before, count);
            long now = System.currentTimeMillis();
            if (typingMonitor && !isGroupCon() && count > 0 && now - lastTypingSent > TYPING_MS) {
                lastTypingSent = now;
                EMMessage typing = EMMessage.createSendMessage(EMMessage.Type.CMD);
                typing.addBody(new EMCmdMessageBody(ACTION_TYPING_BEGIN));
                typing.setTo(conversationId);
                EMClient.getInstance().chatManager().sendMessage(typing);
            }
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            if (anyInThisChat(messages)) {
                main.post(messageListLayout::refreshToLatest);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage m : messages) {
                if (!isGroupCon() && conversationId.equals(m.getFrom()) && m.getBody() instanceof EMCmdMessageBody
                        && ACTION_TYPING_BEGIN.equals(((EMCmdMessageBody) m.getBody()).action())) {
                    main.post(() -> {
                        host.onOtherTyping(ACTION_TYPING_BEGIN);
                        main.removeCallbacks(typingEnd);
                        main.postDelayed(typingEnd, TYPING_MS);
                    });
                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            if (anyInThisChat(messages)) {
                main.post(messageListLayout::refreshMessages);
            }
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            if (anyInThisChat(messages)) {
                main.post(messageListLayout::refreshMessages);
            }
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            if (inThisChat(message)) {
                main.post(messageListLayout::refreshMessages);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        main.removeCallbacks(typingEnd);
        super.onDetachedFromWindow();
    }
}
