/*
 * Turns a list of usernames into EaseUser subclasses with a name, an avatar and a blacklist mark
 * taken from DemoHelper.getUserInfo. That covers the logged-in user's saved profile and friends in
 * the contact cache.
 */
package com.drasadex.group.mall.common.db.entity;

import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A user known only by username, with the name and avatar the app has for them.
 */
public class EmUserEntity extends EaseUser {
    private static final long serialVersionUID = 1L;

    public EmUserEntity(String username) {
        super(username);
    }

    /** One user per username, named from DemoHelper.getUserInfo when it knows them. */
    public static List<EmUserEntity> parse(List<String> usernames) {
        List<EmUserEntity> users = new ArrayList<>();
        // Null input gives an empty list, not null.
        if (usernames == null) {
            return users;
        }
        for (String username : usernames) {
            EmUserEntity user = new EmUserEntity(username);
            EaseUser known = DemoHelper.getInstance().getUserInfo(username);
            // Users who are neither the current user nor cached friends keep only their username.
            if (known != null) {
                user.setNickname(known.getNickname());
                user.setAvatar(known.getAvatar());
                // Copies the blacklist mark: 1 if blacklisted, 0 otherwise.
                user.setContact(known.getContact());
            }
            users.add(user);
        }
        return users;
    }
}
