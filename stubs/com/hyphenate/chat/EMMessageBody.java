// Stand-in for the Hyphenate SDK's EMMessageBody: the base of every message body.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public abstract class EMMessageBody {
    /** The body's JSON form, as the IM service and a Parcel carry it. */
    abstract JsonObject toJson();

    static EMMessageBody fromJson(EMMessage.Type type, JsonObject o) {
        switch (type) {
            case TXT:
                return new EMTextMessageBody(o);
            case CMD:
                return new EMCmdMessageBody(o);
            case CUSTOM:
                return new EMCustomMessageBody(o);
            case IMAGE:
                return new EMImageMessageBody(o);
            case VIDEO:
                return new EMVideoMessageBody(o);
            case LOCATION:
                return new EMLocationMessageBody(o);
            default:
                return new EMNormalFileMessageBody(o);
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
