// Stand-in for the Hyphenate SDK's EMChatManager: the logged-in user's conversations and messages,
// kept in memory and exchanged with the stub server's IM service (im/messages...).
package com.hyphenate.chat;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sending posts the message to the IM service on the SDK's worker thread. Receiving: while a user
 * is logged in, EMClient fetches everything that changed (new messages, recalls, read acks, CMD
 * messages) about once a second and this class merges it and tells the message listeners, on
 * that polling thread. CMD messages are handed to the listeners only, never stored.
 */
public class EMChatManager {
    private static final String TAG = "EMChatManager";

    private final EMClient client;
    /**
     * Conversations are held in memory only and are cleared at logout, whereas the SDK keeps them
     * in a local database across launches.
     */
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Object syncLock = new Object();
    private long lastSeq;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** A copy of the conversations by conversation id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** The conversation, or null if it has no messages and was never opened. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation c = conversations.get(id);
        if (c == null && createIfNotExists) {
            c = new EMConversation(id, type, this);
            conversations.put(id, c);
        }
        return c;
    }

    /** The stored message with this id in any conversation, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends from the logged-in user. A stored type shows in its conversation at once with status
     * INPROGRESS, then SUCCESS or FAIL; the message's status callback and the listeners'
     * onMessageChanged follow. Files of file bodies are uploaded first.
     */
    public void sendMessage(EMMessage message) {
        message.setFrom(client.getCurrentUser());
        message.setDirection(EMMessage.Direct.SEND);
        message.setStatus(EMMessage.Status.INPROGRESS);
        boolean stored = message.getType() != EMMessage.Type.CMD;
        if (stored) {
            EMConversation c = conversationOf(message);
            if (c.find(message.getMsgId()) == null) {
                c.add(message);
            }
        }
        client.execute(() -> {
            EMCallBack callback = message.getStatusCallback();
            try {
                if (message.getBody() instanceof EMFileMessageBody) {
                    upload((EMFileMessageBody) message.getBody());
                }
                JsonObject body = new JsonObject();
                body.add("message", message.toJson(false));
                client.call("POST", "im/messages/send", body);
                message.setStatus(EMMessage.Status.SUCCESS);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (HyphenateException e) {
                message.setStatus(EMMessage.Status.FAIL);
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                }
            }
            if (stored) {
                for (EMMessageListener l : listeners) {
                    l.onMessageChanged(message, "status");
                }
            }
        });
    }

    /**
     * Stores a changed body and attributes for the stored message with the same msgId (the
     * argument may be a parceled copy) and keeps them for this user on the server. False if no
     * such message is stored.
     */
    public boolean updateMessage(EMMessage message) {
        EMMessage stored = getMessage(message.getMsgId());
        if (stored == null) {
            return false;
        }
        if (stored != message) {
            stored.copyContent(message);
        }
        // The SDK's updateMessage changes only the local store, but this stub also posts the new
        // body and attributes to the server.
        JsonObject body = new JsonObject();
        body.addProperty("msgId", stored.getMsgId());
        JsonObject json = stored.toJson(false);
        body.add("body", json.get("body"));
        body.add("attributes", json.get("attributes"));
        post("im/messages/update", body);
        return true;
    }

    /**
     * Recalls a message the user sent (within two minutes): on success it, and its stored copy,
     * become an empty TXT with the attribute "message_recall" set, for everyone.
     */
    public void recallMessage(EMMessage message, EMCallBack callback) {
        client.execute(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("msgId", message.getMsgId());
                JsonObject data = client.call("POST", "im/messages/recall", body).getAsJsonObject();
                EMMessage recalled = EMMessage.fromJson(data, false, client.getCurrentUser());
                EMMessage stored = getMessage(message.getMsgId());
                message.copyContent(recalled);
                if (stored != null && stored != message) {
                    stored.copyContent(recalled);
                }
                callback.onSuccess();
                for (EMMessageListener l : listeners) {
                    l.onMessageChanged(stored != null ? stored : message, "recall");
                }
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getMessage());
            }
        });
    }

    void reportRead(EMConversation c) {
        JsonObject body = new JsonObject();
        body.addProperty("conversationId", c.conversationId());
        body.addProperty("chatType", c.getType().name());
        post("im/messages/read", body);
    }

    void reportDeleted(List<String> ids) {
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(id);
        }
        body.add("msgIds", list);
        post("im/messages/delete", body);
    }

    /** One fetch of what changed since the last one, merged; ignored if the session ended meanwhile. */
    void sync(int session) throws HyphenateException {
        synchronized (syncLock) {
            JsonObject data = client.call("GET", "im/messages?after=" + lastSeq, null).getAsJsonObject();
            if (!client.isSession(session)) {
                return;
            }
            merge(data);
        }
    }

    private void merge(JsonObject data) {
        String me = client.getCurrentUser();
        List<EMMessage> received = new ArrayList<>();
        List<EMMessage> recalled = new ArrayList<>();
        List<EMMessage> read = new ArrayList<>();
        List<EMMessage> cmd = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            EMMessage m = EMMessage.fromJson(e.getAsJsonObject(), false, me);
            synchronized (this) {
                EMConversation c = conversationOf(m);
                EMMessage old = c.find(m.getMsgId());
                if (old == null) {
                    c.add(m);
                    if (m.direct() == EMMessage.Direct.RECEIVE && m.isUnread()) {
                        received.add(m);
                    }
                    continue;
                }
                if (m.isRecalled() && !old.isRecalled()) {
                    old.copyContent(m);
                    recalled.add(old);
                }
                if (m.isAcked() && !old.isAcked()) {
                    old.setAcked(true);
                    read.add(old);
                }
                if (!m.isUnread()) {
                    old.setUnread(false);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("cmd")) {
            cmd.add(EMMessage.fromJson(e.getAsJsonObject(), false, me));
        }
        List<EMGroup> groups = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            groups.add(new EMGroup(e.getAsJsonObject()));
        }
        client.groupManager().replaceAll(groups);
        client.contactManager().setLocal(EMContactManager.names(data.getAsJsonArray("contacts")),
                EMContactManager.names(data.getAsJsonArray("blacklist")));
        lastSeq = data.get("last").getAsLong();
        for (EMMessageListener l : listeners) {
            if (!received.isEmpty()) {
                l.onMessageReceived(received);
            }
            if (!cmd.isEmpty()) {
                l.onCmdMessageReceived(cmd);
            }
            if (!recalled.isEmpty()) {
                l.onMessageRecalled(recalled);
            }
            if (!read.isEmpty()) {
                l.onMessageRead(read);
            }
        }
    }

    /** The message's conversation, created if needed. */
    private synchronized EMConversation conversationOf(EMMessage m) {
        boolean chat = m.getChatType() == EMMessage.ChatType.Chat;
        String id = !chat ? m.getTo() : m.direct() == EMMessage.Direct.SEND ? m.getTo() : m.getFrom();
        EMConversation.EMConversationType type = chat ? EMConversation.EMConversationType.Chat
                : m.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.ChatRoom;
        return getConversation(id, type, true);
    }

    private void upload(EMFileMessageBody body) throws HyphenateException {
        if (body.getRemoteUrl() != null) {
            return;
        }
        Context context = client.getContext();
        Uri uri = body.getLocalUri();
        if (context == null || uri == null) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "文件不存在");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "文件无法读取");
        }
        String type = context.getContentResolver().getType(uri);
        body.setRemoteUrl(client.upload(out.toByteArray(), body.getFileName(), type).getAsString());
    }

    /** A call whose answer nobody waits for; failures are only logged. */
    private void post(String path, JsonObject body) {
        client.execute(() -> {
            try {
                client.call("POST", path, body);
            } catch (HyphenateException e) {
                EMLog.e(TAG, path + ": " + e.getMessage());
            }
        });
    }

    /** Forgets everything when the user logs out. */
    void clear() {
        synchronized (syncLock) {
            synchronized (this) {
                conversations.clear();
            }
            lastSeq = 0;
        }
    }
}
