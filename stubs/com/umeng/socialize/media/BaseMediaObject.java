// Stand-in for Umeng U-Share's com.umeng.socialize.media.BaseMediaObject.
package com.umeng.socialize.media;

/** Shared content with a title, a description and a thumbnail. */
public abstract class BaseMediaObject {
    protected String url;
    protected String title;
    protected String description;
    protected UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
