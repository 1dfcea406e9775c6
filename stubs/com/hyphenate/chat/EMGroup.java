// Stand-in for the Hyphenate SDK's EMGroup: a group as the IM service last described it.
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot: EMGroupManager replaces it when the group changes. Unlike the members of a real
 * SDK group, getMembers() lists everyone, the owner and the admins included.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> admins = new ArrayList<>();
    private final List<String> members = new ArrayList<>();
    private final Map<String, Long> mutes = new LinkedHashMap<>();

    EMGroup(JsonObject o) {
        groupId = o.get("groupId").getAsString();
        groupName = o.get("name").getAsString();
        owner = o.get("owner").getAsString();
        for (JsonElement e : o.getAsJsonArray("admins")) {
            admins.add(e.getAsString());
        }
        for (JsonElement e : o.getAsJsonArray("members")) {
            members.add(e.getAsString());
        }
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("mutes").entrySet()) {
            mutes.put(e.getKey(), e.getValue().getAsLong());
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    @androidx.annotation.NonNull
    public List<String> getAdminList() {
        return Collections.unmodifiableList(admins);
    }

    /** Everyone in the group, owner and admins included. */
    @androidx.annotation.NonNull
    public List<String> getMembers() {
        return Collections.unmodifiableList(members);
    }

    /** The members muted now. */
    @androidx.annotation.NonNull
    public List<String> getMuteList() {
        return new ArrayList<>(mutes.keySet());
    }

    /** Everyone, owner and admins included. */
    public int getMemberCount() {
        return members.size();
    }

    /** Muted member to the time (epoch ms) the mute ends. */
    Map<String, Long> mutes() {
        return new LinkedHashMap<>(mutes);
    }
}
