// Stand-in for the UI kit fork's ContactListBean: a friend as the app's backend lists it, kept with LitePal.
package com.hyphenate.easeui.domain;

import org.litepal.crud.LitePalSupport;

public class ContactListBean extends LitePalSupport {
    protected String username;
    protected String nickname;
    protected String icon;
    protected String friend_id;
    protected String remark_name;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    /** The letter the contact sorts under, from the remark, else the nickname, else the username; the sidebar reads it. */
    public String getInitialLetter() {
        String name = remark_name != null && !remark_name.isEmpty() ? remark_name
                : nickname != null && !nickname.isEmpty() ? nickname : username;
        return new EaseUser.GetInitialLetter().getLetter(name);
    }
}
