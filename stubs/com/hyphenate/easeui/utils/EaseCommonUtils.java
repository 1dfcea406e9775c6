// Stand-in for the UI kit's EaseCommonUtils: unit conversion and one-line message summaries.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

public final class EaseCommonUtils {
    private EaseCommonUtils() {
    }

    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** A text's text, a recalled message's notice, or a bracketed kind such as "[图片]" (with a place's address). */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message.getBooleanAttribute("message_recall", false)) {
            return context.getString(R.string.ease_msg_recalled);
        }
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.ease_digest_image);
            case VIDEO:
                return context.getString(R.string.ease_digest_video);
            case FILE:
                return context.getString(R.string.ease_digest_file);
            case LOCATION:
                return context.getString(R.string.ease_digest_location, ((EMLocationMessageBody) message.getBody()).getAddress());
            case CUSTOM:
                String event = ((EMCustomMessageBody) message.getBody()).event();
                if (event.equals("redPack")) {
                    return context.getString(R.string.ease_digest_red_pack);
                } else if (event.equals("moneyBill")) {
                    return context.getString(R.string.ease_digest_bill);
                } else if (event.equals("userCard")) {
                    return context.getString(R.string.ease_digest_user_card);
                }
                return context.getString(R.string.ease_digest_custom);
            // A voice message takes this branch and gets an empty digest in this stub, while the
            // UI kit's getMessageDigest returns a bracketed voice summary for it.
            default:
                return "";
        }
    }
}
