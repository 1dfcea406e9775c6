// Stand-in for the Hyphenate SDK's EMTextMessageBody: the text of a TXT message.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message == null ? "" : message;
    }

    EMTextMessageBody(JsonObject o) {
        this(str(o, "text"));
    }

    public String getMessage() {
        return message;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("text", message);
        return o;
    }
}
