// Stand-in for the UI kit's EaseUserProfileProvider: where the kit gets a user's name and avatar.
package com.hyphenate.easeui.provider;

import com.hyphenate.easeui.domain.EaseUser;

public interface EaseUserProfileProvider {
    /** The user, or null if unknown. */
    EaseUser getUser(String username);
}
