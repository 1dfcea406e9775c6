// Stand-in for the Hyphenate SDK's EMContactManager: the logged-in user's contacts and blacklist on
// the stub server's IM service.
package com.hyphenate.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts are the user's friends as the app's backend knows them; GET im/contacts lists their
 * usernames. A contact request is an invitation; inviting back a user whose request waits accepts
 * it (both become friends). Blacklisted users stay
 * contacts but cannot send to the user. The local lists are refreshed with every message fetch
 * and by the calls below, which block: run them off the main thread.
 */
public class EMContactManager {
    private final EMClient client;
    private List<String> contacts = new ArrayList<>();
    private List<String> blacklist = new ArrayList<>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        List<String> names = names(client.call("GET", "im/contacts", null).getAsJsonArray());
        synchronized (this) {
            contacts = names;
        }
        return new ArrayList<>(names);
    }

    public void asyncGetAllContactsFromServer(EMValueCallBack<List<String>> callback) {
        client.execute(() -> {
            try {
                callback.onSuccess(getAllContactsFromServer());
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getMessage());
            }
        });
    }

    public synchronized List<String> getContactsFromLocal() {
        return new ArrayList<>(contacts);
    }

    public void addContact(String username, String reason) throws HyphenateException {
        JsonObject body = user(username);
        body.addProperty("reason", reason);
        client.call("POST", "im/contacts/add", body);
        getAllContactsFromServer();
    }

    public void deleteContact(String username) throws HyphenateException {
        client.call("POST", "im/contacts/delete", user(username));
        getAllContactsFromServer();
    }

    /** bothDirection is accepted for the SDK's signature; blocking is always one way. */
    public void addUserToBlackList(String username, boolean bothDirection) throws HyphenateException {
        client.call("POST", "im/blacklist/add", user(username));
        getBlackListFromServer();
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        client.call("POST", "im/blacklist/remove", user(username));
        getBlackListFromServer();
    }

    public List<String> getBlackListFromServer() throws HyphenateException {
        List<String> names = names(client.call("GET", "im/blacklist", null).getAsJsonArray());
        synchronized (this) {
            blacklist = names;
        }
        return new ArrayList<>(names);
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<>(blacklist);
    }

    synchronized void setLocal(List<String> contacts, List<String> blacklist) {
        this.contacts = contacts;
        this.blacklist = blacklist;
    }

    synchronized void clear() {
        contacts = new ArrayList<>();
        blacklist = new ArrayList<>();
    }

    static List<String> names(JsonArray array) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : array) {
            names.add(e.getAsString());
        }
        return names;
    }

    private static JsonObject user(String username) {
        JsonObject o = new JsonObject();
        o.addProperty("username", username);
        return o;
    }
}
