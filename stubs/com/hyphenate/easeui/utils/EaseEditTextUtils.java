// Stand-in for the UI kit's EaseEditTextUtils: fitting and highlighting a search keyword in a line of text.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public final class EaseEditTextUtils {
    private EaseEditTextUtils() {
    }

    /**
     * The content, cut at the front ("...") so that the keyword fits into width pixels of the
     * view's font; unchanged when it fits, has no keyword, or width is unknown (0).
     */
    public static String ellipsizeString(TextView textView, String content, String keyword, int width) {
        if (content == null || TextUtils.isEmpty(keyword) || width <= 0) {
            return content;
        }
        int index = content.indexOf(keyword);
        if (index <= 0 || textView.getPaint().measureText(content, 0, index + keyword.length()) <= width) {
            return content;
        }
        String text = content;
        int start = 0;
        while (start < index && textView.getPaint().measureText("..." + text.substring(start, index + keyword.length())) > width) {
            start++;
        }
        return "..." + text.substring(start);
    }

    /** The text with each keyword in red, or null when there is no text, keyword or match. */
    public static SpannableStringBuilder highLightKeyword(Context context, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            return null;
        }
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            span.setSpan(new ForegroundColorSpan(Color.RED), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
