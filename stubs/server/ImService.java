// Stand-in for the Hyphenate IM service that the SDK stand-in (com.hyphenate.chat) talks to:
// IM accounts, login and logout, contacts and blacklists, groups, messages and files, under im/...
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bodies are JSON and answers use the backend's {code, message, data} envelope. Codes follow the
 * SDK's error codes (com.hyphenate.EMError): 202 wrong password, 204 no such user, 210 blocked by
 * the receiver, 215 muted, 500 bad message, 504 recall too late, 600 no such group, 602 not a
 * member, 603 not allowed in the group. Calls after login send "Authorization: Bearer imToken"
 * and get HTTP 401 without a valid one. Accounts are made along with backend users (username =
 * phone, password = the IM password the backend returns at login), and a user's contacts are its
 * backend friends. Groups are made and filled by the backend (Store.createGroup).
 * <p>Messages: the sender posts each one; the server keeps it (CMD messages only wait in their
 * receivers' queues) and gives it a sequence number that grows whenever the message changes
 * (recall, read). A client fetches everything newer than the last number it saw.
 */
final class ImService {
    private static final String P = "im/";
    private static final long RECALL_LIMIT_MS = 2 * 60 * 1000L;
    private static final Set<String> TYPES = Set.of("TXT", "IMAGE", "VIDEO", "FILE", "CMD", "CUSTOM");

    private final Store store;

    ImService(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.route("POST", P + "login", this::login);
        s.route("POST", P + "logout", this::logout);
        s.route("GET", P + "contacts", this::contacts);
        s.route("POST", P + "contacts/add", this::addContact);
        s.route("POST", P + "contacts/delete", this::deleteContact);
        s.route("GET", P + "blacklist", this::blacklist);
        s.route("POST", P + "blacklist/add", req -> changeBlacklist(req, true));
        s.route("POST", P + "blacklist/remove", req -> changeBlacklist(req, false));
        s.route("GET", P + "groups/detail", this::groupDetail);
        s.route("POST", P + "groups/join", this::joinGroup);
        s.route("POST", P + "groups/members/remove", this::removeMember);
        s.route("POST", P + "groups/admins/add", req -> changeAdmin(req, true));
        s.route("POST", P + "groups/admins/remove", req -> changeAdmin(req, false));
        s.route("POST", P + "groups/mute", req -> mute(req, true));
        s.route("POST", P + "groups/unmute", req -> mute(req, false));
        s.route("POST", P + "messages/send", this::send);
        s.route("GET", P + "messages", this::fetch);
        s.route("POST", P + "messages/recall", this::recall);
        s.route("POST", P + "messages/read", this::read);
        s.route("POST", P + "messages/update", this::update);
        s.route("POST", P + "messages/delete", this::delete);
        s.route("POST", P + "files", this::upload);
    }

    /** POST im/login {username, password} → data {username, token}. */
    private void login(Req req) throws IOException {
        JsonObject body = req.json();
        String username = string(body, "username");
        String password = string(body, "password");
        String expected = username == null ? null : store.imAccounts.get(username);
        if (expected == null) {
            req.fail(204, "用户不存在");
            return;
        }
        if (!expected.equals(password)) {
            req.fail(202, "用户名或密码错误");
            return;
        }
        String token = Store.randomHex(24);
        store.imTokens.put(token, username);
        req.ok(Req.map("username", username, "token", token));
    }

    /** POST im/logout: ends the IM session of the token sent. */
    private void logout(Req req) throws IOException {
        if (auth(req) != null) {
            store.imTokens.remove(req.bearer());
            req.ok(null);
        }
    }

    /** GET im/contacts → data [username, ...], the caller's friends. */
    private void contacts(Req req) throws IOException {
        String me = auth(req);
        if (me != null) {
            req.ok(new ArrayList<>(store.friends.get(me)));
        }
    }

    /**
     * POST im/contacts/add {username, reason}: an invitation, which the backend's request log
     * keeps; inviting back someone whose request waits accepts it, and both become friends.
     */
    private void addContact(Req req) throws IOException {
        String me = auth(req);
        String other = me == null ? null : string(req.json(), "username");
        if (me != null && me.equals(other)) {
            req.fail(400, "不能添加自己为好友");
            return;
        }
        if (me == null || !existingOther(req, me, other)) {
            return;
        }
        Store.FriendRequest r = store.lastRequest(other, me);
        if (r != null && r.status == 0) {
            store.answer(r, 1);
        }
        req.ok(null);
    }

    /** POST im/contacts/delete {username}: ends the friendship both ways. */
    private void deleteContact(Req req) throws IOException {
        String me = auth(req);
        String other = me == null ? null : string(req.json(), "username");
        if (me == null || !existingOther(req, me, other)) {
            return;
        }
        store.friends.get(me).remove(other);
        store.friends.get(other).remove(me);
        req.ok(null);
    }

    /** GET im/blacklist → data [username, ...], the users the caller blocks. */
    private void blacklist(Req req) throws IOException {
        String me = auth(req);
        if (me != null) {
            req.ok(new ArrayList<>(store.blacklists.getOrDefault(me, Set.of())));
        }
    }

    /** POST im/blacklist/add or /remove {username}: blocked users cannot send to the caller. */
    private void changeBlacklist(Req req, boolean add) throws IOException {
        String me = auth(req);
        String other = me == null ? null : string(req.json(), "username");
        if (me == null || !existingOther(req, me, other)) {
            return;
        }
        Set<String> list = store.blacklists.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (add) {
            list.add(other);
        } else {
            list.remove(other);
        }
        req.ok(null);
    }

    /** GET im/groups/detail?groupId= → data group; anyone logged in may look. */
    private void groupDetail(Req req) throws IOException {
        String me = auth(req);
        Store.ImGroup g = me == null ? null : group(req, req.param("groupId"));
        if (g != null) {
            req.ok(groupJson(g));
        }
    }

    /** POST im/groups/join {groupId}: the caller joins the group at once. */
    private void joinGroup(Req req) throws IOException {
        String me = auth(req);
        Store.ImGroup g = me == null ? null : group(req, string(req.json(), "groupId"));
        if (g != null) {
            g.members.add(me);
            req.ok(groupJson(g));
        }
    }

    /** POST im/groups/members/remove {groupId, username}: the owner, or an admin for plain members. */
    private void removeMember(Req req) throws IOException {
        String me = auth(req);
        JsonObject body = me == null ? null : req.json();
        Store.ImGroup g = me == null ? null : member(req, me, string(body, "groupId"));
        if (g == null) {
            return;
        }
        String target = string(body, "username");
        if (!g.members.contains(target)) {
            req.fail(602, "该用户不在群组中");
            return;
        }
        boolean allowed = me.equals(g.owner) || g.admins.contains(me) && !target.equals(g.owner) && !g.admins.contains(target);
        if (!allowed || target.equals(me)) {
            req.fail(603, "没有权限");
            return;
        }
        g.leave(target);
        req.ok(groupJson(g));
    }

    /** POST im/groups/admins/add or /remove {groupId, username}: the owner only. */
    private void changeAdmin(Req req, boolean add) throws IOException {
        String me = auth(req);
        JsonObject body = me == null ? null : req.json();
        Store.ImGroup g = me == null ? null : member(req, me, string(body, "groupId"));
        if (g == null) {
            return;
        }
        String target = string(body, "username");
        if (!me.equals(g.owner) || target == null || target.equals(g.owner)) {
            req.fail(603, "没有权限");
            return;
        }
        if (!g.members.contains(target)) {
            req.fail(602, "该用户不在群组中");
            return;
        }
        if (add) {
            g.admins.add(target);
        } else {
            g.admins.remove(target);
        }
        req.ok(groupJson(g));
    }

    /**
     * POST im/groups/mute {groupId, members: [...], duration (ms, 0 or less = for good)} and
     * im/groups/unmute {groupId, members}: the owner or an admin; the owner is never muted.
     */
    private void mute(Req req, boolean mute) throws IOException {
        String me = auth(req);
        JsonObject body = me == null ? null : req.json();
        Store.ImGroup g = me == null ? null : member(req, me, string(body, "groupId"));
        if (g == null) {
            return;
        }
        if (!me.equals(g.owner) && !g.admins.contains(me)) {
            req.fail(603, "没有权限");
            return;
        }
        JsonElement d = body.get("duration");
        long duration = d != null && d.isJsonPrimitive() ? d.getAsLong() : 0;
        long until = duration <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + duration;
        for (String m : strings(body, "members")) {
            if (!mute) {
                g.mutes.remove(m);
            } else if (g.members.contains(m) && !m.equals(g.owner)) {
                g.mutes.put(m, until);
            }
        }
        req.ok(groupJson(g));
    }

    /**
     * POST im/messages/send {message} → data {msgId, time}. The message is the SDK's JSON form
     * (msgId, type, chatType, to, body, attributes, needGroupAck); from and time are set here.
     */
    private void send(Req req) throws IOException {
        String me = auth(req);
        JsonElement e = me == null ? null : req.json().get("message");
        if (me == null) {
            return;
        }
        JsonObject msg = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        String id = msg == null ? null : string(msg, "msgId");
        String type = msg == null ? null : string(msg, "type");
        String chatType = msg == null ? null : string(msg, "chatType");
        String to = msg == null ? null : string(msg, "to");
        if (id == null || id.isEmpty() || type == null || !TYPES.contains(type) || to == null
                || !("Chat".equals(chatType) || "GroupChat".equals(chatType)) || !(msg.get("body") instanceof JsonObject)) {
            req.fail(500, "消息格式错误");
            return;
        }
        Store.ImMessage old = store.imMessages.get(id);
        if (old != null && !"CMD".equals(type)) {
            if (old.from.equals(me)) {
                req.ok(Req.map("msgId", id, "time", old.time));
            } else {
                req.fail(500, "消息ID重复");
            }
            return;
        }
        Set<String> recipients = new LinkedHashSet<>();
        if ("Chat".equals(chatType)) {
            if (!store.imAccounts.containsKey(to)) {
                req.fail(204, "用户不存在");
                return;
            }
            if (store.blacklists.getOrDefault(to, Set.of()).contains(me)) {
                req.fail(210, "消息已被对方拒收");
                return;
            }
            recipients.add(to);
        } else {
            Store.ImGroup g = member(req, me, to);
            if (g == null) {
                return;
            }
            if (Store.muted(g, me) || g.allMuted(me)) {
                req.fail(215, g.allMuted(me) ? "全员禁言中" : "你已被禁言");
                return;
            }
            g.lastActive.put(me, System.currentTimeMillis());
            recipients.addAll(g.members);
            recipients.remove(me);
        }
        long now = System.currentTimeMillis();
        JsonObject clean = new JsonObject();
        for (String k : new String[]{"msgId", "type", "chatType", "to", "body", "attributes", "needGroupAck"}) {
            if (msg.has(k)) {
                clean.add(k, msg.get(k));
            }
        }
        clean.addProperty("from", me);
        clean.addProperty("time", now);
        if ("CMD".equals(type)) {
            for (String r : recipients) {
                store.cmdQueues.computeIfAbsent(r, k -> new ArrayList<>()).add(clean);
            }
        } else {
            Store.ImMessage m = new Store.ImMessage();
            m.id = id;
            m.from = me;
            m.to = to;
            m.chatType = chatType;
            m.time = now;
            m.json = clean;
            m.recipients.addAll(recipients);
            store.touch(m);
            store.imMessages.put(id, m);
        }
        req.ok(Req.map("msgId", id, "time", now));
    }

    /**
     * GET im/messages?after=N → data {messages: [...], cmd: [...], groups: [...], contacts: [...],
     * blacklist: [...], last}: the caller's messages changed after sequence number N (each with
     * recalled, read and acked, and the caller's own copy of body and attributes), the CMD
     * messages waiting for it (handed out once), and its groups, contacts and blacklist.
     */
    private void fetch(Req req) throws IOException {
        String me = auth(req);
        if (me == null) {
            return;
        }
        long after;
        try {
            after = req.blank("after") ? 0 : Long.parseLong(req.param("after"));
        } catch (NumberFormatException e) {
            req.fail(400, "after 无效");
            return;
        }
        List<Object> messages = new ArrayList<>();
        for (Store.ImMessage m : store.imMessages.values()) {
            if (m.seq > after && visible(m, me)) {
                messages.add(view(m, me));
            }
        }
        List<JsonObject> cmd = store.cmdQueues.remove(me);
        req.ok(Req.map("messages", messages, "cmd", cmd == null ? List.of() : cmd, "groups", myGroups(me),
                "contacts", new ArrayList<>(store.friends.get(me)),
                "blacklist", new ArrayList<>(store.blacklists.getOrDefault(me, Set.of())), "last", store.imSeq));
    }

    /** POST im/messages/recall {msgId} → data message: the sender, within two minutes. */
    private void recall(Req req) throws IOException {
        String me = auth(req);
        Store.ImMessage m = me == null ? null : store.imMessages.get(string(req.json(), "msgId"));
        if (me == null) {
            return;
        }
        if (m == null || !visible(m, me)) {
            req.fail(500, "消息不存在");
            return;
        }
        if (!m.from.equals(me)) {
            req.fail(603, "只能撤回自己的消息");
            return;
        }
        if (!m.recalled && System.currentTimeMillis() - m.time > RECALL_LIMIT_MS) {
            req.fail(504, "消息已超过撤回时限");
            return;
        }
        if (!m.recalled) {
            store.recall(m);
        }
        req.ok(view(m, me));
    }

    /**
     * POST im/messages/read {conversationId, chatType}: the caller has read every message it got
     * in that conversation (from that user, or in that group).
     */
    private void read(Req req) throws IOException {
        String me = auth(req);
        if (me == null) {
            return;
        }
        JsonObject body = req.json();
        String conversation = string(body, "conversationId");
        boolean group = "GroupChat".equals(string(body, "chatType"));
        for (Store.ImMessage m : store.imMessages.values()) {
            boolean inConversation = group ? m.to.equals(conversation) && "GroupChat".equals(m.chatType)
                    : "Chat".equals(m.chatType) && m.from.equals(conversation);
            if (inConversation && m.recipients.contains(me) && m.readBy.add(me)) {
                store.touch(m);
            }
        }
        req.ok(null);
    }

    /** POST im/messages/update {msgId, body, attributes}: keeps the caller's own copy of both. */
    private void update(Req req) throws IOException {
        String me = auth(req);
        JsonObject body = me == null ? null : req.json();
        Store.ImMessage m = me == null ? null : store.imMessages.get(string(body, "msgId"));
        if (me == null) {
            return;
        }
        if (m == null || !visible(m, me) || !(body.get("body") instanceof JsonObject)) {
            req.fail(500, "消息不存在");
            return;
        }
        if (!m.recalled) {
            JsonObject copy = new JsonObject();
            copy.add("body", body.get("body"));
            copy.add("attributes", body.has("attributes") ? body.get("attributes") : new JsonObject());
            m.localCopies.put(me, copy);
        }
        req.ok(null);
    }

    /** POST im/messages/delete {msgIds: [...]}: hides the messages from the caller only. */
    private void delete(Req req) throws IOException {
        String me = auth(req);
        if (me == null) {
            return;
        }
        for (String id : strings(req.json(), "msgIds")) {
            Store.ImMessage m = store.imMessages.get(id);
            if (m != null && visible(m, me)) {
                m.deletedFor.add(me);
            }
        }
        req.ok(null);
    }

    /** POST im/files?name=x.jpg with the file as the raw body → data url (served under files/). */
    private void upload(Req req) throws IOException {
        if (auth(req) == null) {
            return;
        }
        if (req.body.length == 0) {
            req.fail(400, "文件为空");
            return;
        }
        String name = req.param("name");
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "bin" : name.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        String file = Store.randomHex(8) + "." + (ext.isEmpty() ? "bin" : ext);
        String type = req.header("Content-Type");
        store.files.put(file, req.body);
        store.fileTypes.put(file, type == null ? "application/octet-stream" : type);
        req.ok(req.base() + "files/" + file);
    }

    private boolean visible(Store.ImMessage m, String user) {
        return (m.from.equals(user) || m.recipients.contains(user)) && !m.deletedFor.contains(user);
    }

    /** The message as the user sees it. */
    private static JsonObject view(Store.ImMessage m, String user) {
        JsonObject o = m.json.deepCopy();
        JsonObject copy = m.localCopies.get(user);
        if (copy != null) {
            o.add("body", copy.get("body"));
            o.add("attributes", copy.get("attributes"));
        }
        o.addProperty("recalled", m.recalled);
        o.addProperty("read", m.readBy.contains(user));
        o.addProperty("acked", "Chat".equals(m.chatType) && m.readBy.contains(m.to));
        return o;
    }

    private List<Object> myGroups(String user) {
        List<Object> list = new ArrayList<>();
        for (Store.ImGroup g : store.imGroups.values()) {
            if (g.members.contains(user)) {
                list.add(groupJson(g));
            }
        }
        return list;
    }

    /** {groupId, name, owner, admins, members (everyone), mutes {user: until ms}}. */
    private static Map<String, Object> groupJson(Store.ImGroup g) {
        Map<String, Long> mutes = new LinkedHashMap<>();
        for (String m : g.members) {
            if (Store.muted(g, m)) {
                mutes.put(m, g.mutes.get(m));
            }
        }
        return Req.map("groupId", g.id, "name", g.name, "owner", g.owner, "admins", new ArrayList<>(g.admins),
                "members", new ArrayList<>(g.members), "mutes", mutes);
    }

    /** The group, or null after answering 600. */
    private Store.ImGroup group(Req req, String id) throws IOException {
        Store.ImGroup g = id == null ? null : store.imGroups.get(id);
        if (g == null) {
            req.fail(600, "群组不存在");
        }
        return g;
    }

    /** The group if the user is in it, or null after answering. */
    private Store.ImGroup member(Req req, String user, String id) throws IOException {
        Store.ImGroup g = group(req, id);
        if (g != null && !g.members.contains(user)) {
            req.fail(602, "你不在该群组中");
            return null;
        }
        return g;
    }

    /** Whether other is another existing IM user; answers the error otherwise. */
    private boolean existingOther(Req req, String me, String other) throws IOException {
        if (other == null || !store.imAccounts.containsKey(other)) {
            req.fail(204, "用户不存在");
            return false;
        }
        if (other.equals(me)) {
            req.fail(400, "不能对自己操作");
            return false;
        }
        return true;
    }

    /** The IM username of the request's token, or null after answering 401. */
    private String auth(Req req) throws IOException {
        String token = req.bearer();
        String name = token == null ? null : store.imTokens.get(token);
        if (name == null || !store.imAccounts.containsKey(name)) {
            req.unauthorized();
            return null;
        }
        return name;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e instanceof JsonArray) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive()) {
                    list.add(x.getAsString());
                }
            }
        }
        return list;
    }
}
