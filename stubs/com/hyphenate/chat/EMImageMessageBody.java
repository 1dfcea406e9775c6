// Stand-in for the Hyphenate SDK's EMImageMessageBody: the picture of an IMAGE message.
package com.hyphenate.chat;

import android.net.Uri;

import com.google.gson.JsonObject;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(Uri localUri) {
        super(localUri);
    }

    EMImageMessageBody(JsonObject o) {
        super(o);
    }
}
