// Stand-in for the Hyphenate SDK's EMCmdMessageBody: the action of a CMD message.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action == null ? "" : action;
    }

    EMCmdMessageBody(JsonObject o) {
        this(str(o, "action"));
    }

    public String action() {
        return action;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        return o;
    }
}
