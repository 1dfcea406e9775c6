/*
 * Static role checks on an EMGroup for the current user or a given name: ownership compares owner
 * names with TextUtils.equals, and the admin and mute checks look the name up in a list. Any null
 * group, list or username yields false rather than an exception.
 */
package com.drasadex.group.mall.section.group;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;
import com.drasadex.group.mall.DemoHelper;

import java.util.List;

/**
 * The logged-in user's and other members' roles in a group. A null group gives false.
 */
public class GroupHelper {

    public static boolean isOwner(EMGroup group) {
        return group != null && TextUtils.equals(group.getOwner(), DemoHelper.getInstance().getCurrentUser());
    }

    public static boolean isAdmin(EMGroup group) {
        return group != null && isAdmin(group.getAdminList(), DemoHelper.getInstance().getCurrentUser());
    }

    public static boolean isAdmin(List<String> admins, String username) {
        return admins != null && username != null && admins.contains(username);
    }

    public static boolean isInMuteList(String username, List<String> muteList) {
        return muteList != null && username != null && muteList.contains(username);
    }
}
