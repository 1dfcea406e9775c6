// Stand-in for the UI kit's EaseEmojicon: one emoji of the chat's emoji panel.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    private final int icon;
    private final String emojiText;

    /** icon: a drawable shown in the panel; emojiText: what a tap puts into the input box. */
    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
