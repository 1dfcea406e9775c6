// Stand-in for Umeng U-Share's com.umeng.socialize.media.UMVideo.
package com.umeng.socialize.media;

import java.io.File;

/** A video at a URL or in a local file. */
public class UMVideo extends BaseMediaObject {
    private File file;

    public UMVideo(String url) {
        this.url = url;
    }

    public UMVideo(File file) {
        this.file = file;
    }
}
