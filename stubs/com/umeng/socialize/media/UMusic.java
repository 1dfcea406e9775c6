// Stand-in for Umeng U-Share's com.umeng.socialize.media.UMusic.
package com.umeng.socialize.media;

/** A piece of music at a URL, with the page it links to. */
public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String url) {
        this.url = url;
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
