/*
 * Builds the emoji panel's single group from a fixed list of Unicode code points. Each code point
 * becomes the text of one EaseEmojicon with icon 0, and the group is built on first use and
 * cached.
 */
package com.drasadex.group.mall.common.model;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's emoji panel: common Unicode emoji, each shown and typed as its own character.
 */
public class EmojiconExampleGroupData {
    /**
     * Most values lie above 0xFFFF and take two Java chars; 0x2764 takes one.
     */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F613, 0x1F614,
            0x1F616, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F620, 0x1F621,
            0x1F622, 0x1F623, 0x1F625, 0x1F628, 0x1F62A, 0x1F62D, 0x1F630, 0x1F631,
            0x1F632, 0x1F633, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F, 0x1F64F,
            0x1F4AA, 0x1F389, 0x1F381, 0x1F339, 0x1F494, 0x2764, 0x1F525, 0x1F4B0
    };

    private static EaseEmojiconGroupEntity data;

    /** The same group each time; icon 0, so the panel shows the characters themselves. */
    public static synchronized EaseEmojiconGroupEntity getData() {
        // Built once; the method is synchronized, so two first callers cannot build two groups.
        if (data == null) {
            List<EaseEmojicon> emojis = new ArrayList<>();
            for (int codePoint : CODE_POINTS) {
                // Example: 0x1F600 becomes a two-char surrogate pair, and 0x2764 becomes a
                // one-char string.
                emojis.add(new EaseEmojicon(0, new String(Character.toChars(codePoint))));
            }
            data = new EaseEmojiconGroupEntity(0, emojis);
        }
        return data;
    }
}
