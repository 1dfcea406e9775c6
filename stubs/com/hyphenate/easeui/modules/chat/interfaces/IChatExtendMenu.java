// Stand-in for the UI kit's IChatExtendMenu: the chat's "+" panel of actions.
package com.hyphenate.easeui.modules.chat.interfaces;

public interface IChatExtendMenu {
    void clear();

    /** Adds an item; a click reports itemId to the chat fragment's onChatExtendMenuItemClick. */
    void registerMenuItem(int nameRes, int drawableRes, int itemId);
}
