// Stand-in for the UI kit's MessageListItemClickListener: clicks on a chat row, as the message list reports them.
package com.hyphenate.easeui.interfaces;

import android.view.View;

import com.hyphenate.chat.EMMessage;

/**
 * Lacks the kit's onResendClick and message-status callbacks.
 */
public interface MessageListItemClickListener {
    /** True if handled; otherwise the row's view holder handles the click. */
    boolean onBubbleClick(EMMessage message);

    /** True if handled; otherwise the message menu opens. */
    boolean onBubbleLongClick(View v, EMMessage message);

    void onUserAvatarClick(String username);

    void onUserAvatarLongClick(String username);
}
