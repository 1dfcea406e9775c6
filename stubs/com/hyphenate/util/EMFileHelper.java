// Stand-in for the Hyphenate SDK's EMFileHelper: turns the strings the app keeps for files into uris.
package com.hyphenate.util;

import android.net.Uri;

public final class EMFileHelper {
    private static final EMFileHelper INSTANCE = new EMFileHelper();

    private EMFileHelper() {
    }

    public static EMFileHelper getInstance() {
        return INSTANCE;
    }

    /** A content: or file: uri string, or a plain path, as a Uri; null for null or "". */
    public Uri formatInUri(String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        return uri.startsWith("/") ? Uri.fromFile(new java.io.File(uri)) : Uri.parse(uri);
    }
}
