// Stand-in for the Hyphenate SDK's EMFileMessageBody: the base of bodies that carry a file.
package com.hyphenate.chat;

import android.net.Uri;

import com.google.gson.JsonObject;

/**
 * The sender's file (a file: or content: uri) is uploaded when the message is sent; receivers get
 * its URL on the IM server.
 */
public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUri;
    private String fileName;
    private String remoteUrl;

    EMFileMessageBody(Uri localUri) {
        this.localUri = localUri == null ? null : localUri.toString();
        this.fileName = localUri == null ? null : localUri.getLastPathSegment();
    }

    EMFileMessageBody(JsonObject o) {
        localUri = str(o, "localUri");
        fileName = str(o, "fileName");
        remoteUrl = str(o, "url");
    }

    /** The sender's file, or null on the receiving side. */
    public Uri getLocalUri() {
        return localUri == null ? null : Uri.parse(localUri);
    }

    public String getFileName() {
        return fileName;
    }

    /** The file on the IM server; null until the message is sent. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("localUri", localUri);
        o.addProperty("fileName", fileName);
        o.addProperty("url", remoteUrl);
        return o;
    }
}
