// Stand-in for Umeng U-Share's com.umeng.socialize.media.UMEmoji.
package com.umeng.socialize.media;

import android.content.Context;

/** An emoji picture at a local path or URL. */
public class UMEmoji extends BaseMediaObject {
    public UMEmoji(Context context, String url) {
        this.url = url;
    }
}
