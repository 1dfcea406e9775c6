// Stand-in for the Hyphenate SDK's EMCustomMessageBody: a CUSTOM message's event and string params.
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class EMCustomMessageBody extends EMMessageBody {
    private final String event;
    private Map<String, String> params = new HashMap<>();

    public EMCustomMessageBody(String event) {
        this.event = event == null ? "" : event;
    }

    EMCustomMessageBody(JsonObject o) {
        this(str(o, "event"));
        if (o.get("params") instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("params").entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
    }

    /** Never null. */
    public String event() {
        return event;
    }

    /** The live map: changes show at once; setParams stores them (and may get this same map). */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            p.addProperty(e.getKey(), e.getValue());
        }
        o.add("params", p);
        return o;
    }
}
