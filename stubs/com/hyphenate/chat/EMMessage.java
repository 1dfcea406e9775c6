// Stand-in for the Hyphenate SDK's EMMessage: one chat message, with one body and typed attributes.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hyphenate.EMCallBack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A message travels to the IM service, and through a Parcel, in one JSON form (see toJson). A
 * parceled copy is a different object with the same msgId: EMChatManager.updateMessage finds the
 * stored message by that id.
 */
public class EMMessage implements Parcelable {
    public enum Type {TXT, IMAGE, VIDEO, FILE, LOCATION, CMD, CUSTOM}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {CREATE, INPROGRESS, SUCCESS, FAIL}

    private String msgId;
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private volatile Status status = Status.CREATE;
    private String from;
    private String to;
    private long msgTime;
    private EMMessageBody body;
    private Map<String, Object> attributes = new LinkedHashMap<>();
    private boolean needGroupAck;
    private volatile boolean acked;
    private volatile boolean unread;
    private volatile boolean recalled;
    private transient EMCallBack statusCallback;

    private EMMessage() {
    }

    /** A new outgoing message from the logged-in user; add a body and set the receiver. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage();
        m.type = type;
        m.msgId = UUID.randomUUID().toString().replace("-", "");
        m.from = EMClient.getInstance().getCurrentUser();
        m.msgTime = System.currentTimeMillis();
        return m;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setBody(EMMessageBody body) {
        this.body = body;
    }

    /** A message has one body: this replaces it. */
    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other party: the sender of a received message, the receiver (user or group) of a sent one. */
    public String getUserName() {
        return direct == Direct.RECEIVE ? from : to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** Epoch ms; the server's time once sent or received. */
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object v = attributes.get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public void setIsNeedGroupAck(boolean needGroupAck) {
        this.needGroupAck = needGroupAck;
    }

    /** For a sent one-to-one message: whether the receiver has read it. */
    public boolean isAcked() {
        return acked;
    }

    /** For a received message: whether the user has not read it yet. */
    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** Called once on an SDK thread when sending succeeds or fails. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    EMCallBack getStatusCallback() {
        return statusCallback;
    }

    boolean isRecalled() {
        return recalled;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    /** Takes type, body and attributes from a newer copy of the same message. */
    synchronized void copyContent(EMMessage other) {
        type = other.type;
        body = other.body == null ? null : EMMessageBody.fromJson(other.type, other.body.toJson());
        attributes = new LinkedHashMap<>(other.attributes);
        recalled = other.recalled;
    }

    /** The JSON form; local adds what only this device knows (direction, status, read flags). */
    synchronized JsonObject toJson(boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", msgId);
        o.addProperty("type", type.name());
        o.addProperty("chatType", chatType.name());
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("time", msgTime);
        if (body != null) {
            o.add("body", body.toJson());
        }
        o.add("attributes", attributesJson());
        o.addProperty("needGroupAck", needGroupAck);
        if (local) {
            o.addProperty("direct", direct.name());
            o.addProperty("status", status.name());
            o.addProperty("acked", acked);
            o.addProperty("unread", unread);
            o.addProperty("recalled", recalled);
        }
        return o;
    }

    synchronized JsonObject attributesJson() {
        JsonObject a = new JsonObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                a.addProperty(e.getKey(), (Boolean) v);
            } else if (v instanceof Number) {
                a.addProperty(e.getKey(), (Number) v);
            } else {
                a.addProperty(e.getKey(), String.valueOf(v));
            }
        }
        return a;
    }

    /**
     * Reads the JSON form. From the server (local false) the direction follows from whether
     * currentUser sent it, and "read" tells whether currentUser has read it.
     */
    static EMMessage fromJson(JsonObject o, boolean local, String currentUser) {
        EMMessage m = new EMMessage();
        m.msgId = str(o, "msgId");
        m.type = Type.valueOf(str(o, "type"));
        m.chatType = ChatType.valueOf(str(o, "chatType"));
        m.from = str(o, "from");
        m.to = str(o, "to");
        m.msgTime = o.has("time") ? o.get("time").getAsLong() : 0;
        if (o.get("body") instanceof JsonObject) {
            m.body = EMMessageBody.fromJson(m.type, o.getAsJsonObject("body"));
        }
        if (o.get("attributes") instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("attributes").entrySet()) {
                if (!e.getValue().isJsonPrimitive()) {
                    continue;
                }
                JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                Object v;
                if (p.isBoolean()) {
                    v = p.getAsBoolean();
                } else if (p.isNumber()) {
                    long l = p.getAsLong();
                    v = l == (int) l ? (Object) (int) l : (Object) l;
                } else {
                    v = p.getAsString();
                }
                m.attributes.put(e.getKey(), v);
            }
        }
        m.needGroupAck = bool(o, "needGroupAck");
        m.acked = bool(o, "acked");
        m.recalled = bool(o, "recalled");
        if (local) {
            m.direct = Direct.valueOf(str(o, "direct"));
            m.status = Status.valueOf(str(o, "status"));
            m.unread = bool(o, "unread");
        } else {
            m.direct = m.from != null && m.from.equals(currentUser) ? Direct.SEND : Direct.RECEIVE;
            m.status = Status.SUCCESS;
            m.unread = m.direct == Direct.RECEIVE && !bool(o, "read");
        }
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson(true).toString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            return fromJson(JsonParser.parseString(source.readString()).getAsJsonObject(), true, null);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
