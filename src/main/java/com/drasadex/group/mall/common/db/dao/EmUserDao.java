/*
 * Lists the usernames kept in the LitePal contact cache.
 */
package com.drasadex.group.mall.common.db.dao;

import com.hyphenate.easeui.domain.ContactListBean;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local contact cache.
 */
public class EmUserDao {

    /** The usernames of all cached friends. */
    public List<String> loadContactUsers() {
        List<String> usernames = new ArrayList<>();
        for (ContactListBean bean : LitePal.findAll(ContactListBean.class)) {
            // Rows without a username are skipped, so the list holds no nulls.
            if (bean.getUsername() != null) {
                usernames.add(bean.getUsername());
            }
        }
        return usernames;
    }
}
