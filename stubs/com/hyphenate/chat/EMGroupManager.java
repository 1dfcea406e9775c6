// Stand-in for the Hyphenate SDK's EMGroupManager: the logged-in user's groups, cached here and
// managed on the stub server's IM service (im/groups...).
package com.hyphenate.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache holds the user's groups: it is filled before login reports success, then refreshed
 * with every message fetch (about once a second) and by each call below. Groups are created and
 * filled by the app's backend. The calls block: run them off the main thread.
 */
public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** The cached group, or null if the user is not in it or it was never fetched. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /**
     * Any group, also one the user is not in (e.g. before joining it). The members always come
     * along, whatever fetchMembers says.
     */
    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        return keep(client.call("GET", "im/groups/detail?groupId=" + groupId, null));
    }

    /** Joins at once: there is no approval step, and the reason is not kept. */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        keep(client.call("POST", "im/groups/join", group(groupId)));
    }

    /** The owner removes anyone; an admin removes plain members. */
    public EMGroup removeUserFromGroup(String groupId, String username) throws HyphenateException {
        return keep(client.call("POST", "im/groups/members/remove", user(groupId, username)));
    }

    /** The owner only. */
    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        return keep(client.call("POST", "im/groups/admins/add", user(groupId, admin)));
    }

    /** The owner only. */
    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        return keep(client.call("POST", "im/groups/admins/remove", user(groupId, admin)));
    }

    /** The owner or an admin; duration in ms, 0 or less for good. Muted members cannot send. */
    public EMGroup muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        JsonObject body = group(groupId);
        body.add("members", array(members));
        body.addProperty("duration", duration);
        return keep(client.call("POST", "im/groups/mute", body));
    }

    public EMGroup unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        JsonObject body = group(groupId);
        body.add("members", array(members));
        return keep(client.call("POST", "im/groups/unmute", body));
    }

    /** One page (from 1) of the muted members, each with the time (epoch ms) the mute ends. */
    public Map<String, Long> fetchGroupMuteList(String groupId, int pageNum, int pageSize) throws HyphenateException {
        Map<String, Long> page = new LinkedHashMap<>();
        int i = 0;
        for (Map.Entry<String, Long> e : getGroupFromServer(groupId, false).mutes().entrySet()) {
            if (i >= (pageNum - 1) * pageSize && i < pageNum * pageSize) {
                page.put(e.getKey(), e.getValue());
            }
            i++;
        }
        return page;
    }

    /** Caches the group when the user is in it, and returns it. */
    private EMGroup keep(JsonElement json) {
        EMGroup g = new EMGroup(json.getAsJsonObject());
        synchronized (this) {
            if (g.getMembers().contains(client.getCurrentUser())) {
                groups.put(g.getGroupId(), g);
            } else {
                groups.remove(g.getGroupId());
            }
        }
        return g;
    }

    synchronized void replaceAll(List<EMGroup> list) {
        groups.clear();
        for (EMGroup g : list) {
            groups.put(g.getGroupId(), g);
        }
    }

    synchronized void clear() {
        groups.clear();
    }

    private static JsonObject group(String groupId) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", groupId);
        return o;
    }

    private static JsonObject user(String groupId, String username) {
        JsonObject o = group(groupId);
        o.addProperty("username", username);
        return o;
    }

    private static JsonArray array(List<String> names) {
        JsonArray a = new JsonArray();
        for (String n : names) {
            a.add(n);
        }
        return a;
    }
}
