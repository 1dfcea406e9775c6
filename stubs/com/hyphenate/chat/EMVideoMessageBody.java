// Stand-in for the Hyphenate SDK's EMVideoMessageBody: the video of a VIDEO message.
package com.hyphenate.chat;

import android.net.Uri;

import com.google.gson.JsonObject;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final int duration;

    /** duration in seconds, as the picker reports it. */
    public EMVideoMessageBody(Uri localUri, int duration) {
        super(localUri);
        this.duration = duration;
    }

    EMVideoMessageBody(JsonObject o) {
        super(o);
        duration = o.has("duration") ? o.get("duration").getAsInt() : 0;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = super.toJson();
        o.addProperty("duration", duration);
        return o;
    }
}
