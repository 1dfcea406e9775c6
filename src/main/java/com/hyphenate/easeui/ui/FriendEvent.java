package com.hyphenate.easeui.ui;

public class FriendEvent {

    public  boolean isFriend;

    /**
     * The isFriend argument is stored in the public field isFriend.
     */
    public FriendEvent(boolean isFriend){
        this.isFriend = isFriend;
    }
}
