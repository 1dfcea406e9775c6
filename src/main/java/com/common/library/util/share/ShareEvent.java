/*
 * Carries the outcome code of a share attempt as an event object.
 */
package com.common.library.util.share;

public class ShareEvent {
    public int type;//0：成功，1：错误，2：取消

    public ShareEvent(int type) {
        this.type = type;
    }
}
