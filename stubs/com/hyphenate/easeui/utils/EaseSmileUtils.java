// Stand-in for the UI kit's EaseSmileUtils: message text with its emojis; emojis here are plain text, so nothing is replaced.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public final class EaseSmileUtils {
    private EaseSmileUtils() {
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // The kit swaps emoji codes for images.
        return new SpannableString(text == null ? "" : text);
    }
}
