// Stand-in for Umeng U-Share's com.umeng.socialize.media.UMMin.
package com.umeng.socialize.media;

/** A mini program page, with a web page for clients that cannot open it. */
public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
