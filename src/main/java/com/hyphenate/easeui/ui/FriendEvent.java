package com.hyphenate.easeui.ui;

public class FriendEvent {

    public  boolean iSFr;

    /**
     * The isFriend argument is stored in the public field iSFr.
     */
    public FriendEvent(boolean isFriend){
        this.iSFr = isFriend;
    }
}
