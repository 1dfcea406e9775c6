// Stand-in for Umeng U-Share's com.umeng.socialize.media.UMWeb.
package com.umeng.socialize.media;

/** A web page link. */
public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        this.url = url;
    }
}
