// Stand-in for the Hyphenate SDK's EMNormalFileMessageBody: the file of a FILE message.
package com.hyphenate.chat;

import android.net.Uri;

import com.google.gson.JsonObject;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    public EMNormalFileMessageBody(Uri localUri) {
        super(localUri);
    }

    EMNormalFileMessageBody(JsonObject o) {
        super(o);
    }
}
