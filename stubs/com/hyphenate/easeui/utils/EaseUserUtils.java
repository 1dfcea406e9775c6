// Stand-in for the UI kit's EaseUserUtils: user lookups through the app's profile provider.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;

public final class EaseUserUtils {
    private EaseUserUtils() {
    }

    /** The provider's user, or null. */
    public static EaseUser getUserInfo(String username) {
        EaseUserProfileProvider provider = EaseIM.getInstance().getUserProvider();
        return provider == null || username == null ? null : provider.getUser(username);
    }

    /** Whether the user is in the logged-in user's contact list as the SDK last fetched it. */
    public static boolean isFriend(String username) {
        return EMClient.getInstance().contactManager().getContactsFromLocal().contains(username);
    }

    /** Shows the user's avatar, or the default one. */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        EaseUser user = getUserInfo(username);
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.ease_default_avatar)
                    .error(R.drawable.ease_default_avatar).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ease_default_avatar);
        }
    }

    /** The user's nickname, or the username. */
    public static String getNickname(String username) {
        EaseUser user = getUserInfo(username);
        return user == null || TextUtils.isEmpty(user.getNickname()) ? username : user.getNickname();
    }
}
