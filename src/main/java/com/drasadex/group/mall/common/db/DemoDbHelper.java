/*
 * Gives access to the contact DAO only while someone is logged in to the chat SDK. One lazily
 * built instance holds one EmUserDao that reads the shared LitePal cache.
 */
package com.drasadex.group.mall.common.db;

import android.content.Context;
import android.text.TextUtils;

import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.common.db.dao.EmUserDao;

/**
 * The logged-in user's local data. The contacts live in the LitePal contact cache, which
 * DemoHelper.updateContactList fills for the user who is logged in.
 */
public class DemoDbHelper {
    private static DemoDbHelper instance;
    private final EmUserDao userDao = new EmUserDao();

    private DemoDbHelper() {
    }

    public static synchronized DemoDbHelper getInstance(Context context) {
        if (instance == null) {
            // Created on first use; the method is synchronized, so two threads can't create two
            // instances.
            instance = new DemoDbHelper();
        }
        return instance;
    }

    /** The contacts of the logged-in user, or null while nobody is logged in. */
    public EmUserDao getUserDao() {
        // An empty or null current user gives null, so callers must check for it.
        return TextUtils.isEmpty(DemoHelper.getInstance().getCurrentUser()) ? null : userDao;
    }
}
