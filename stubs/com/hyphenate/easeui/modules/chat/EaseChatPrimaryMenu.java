// Stand-in for the UI kit's EaseChatPrimaryMenu: the chat's input row (emoji button, text box, "+" and send).
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.R;

/**
 * Unlike the UI kit's primary menu, this stub has no voice mode toggle or hold-to-talk button.
 */
public class EaseChatPrimaryMenu extends LinearLayout {
    private final EditText editText;
    final View emojiButton;
    final View moreButton;
    final View sendButton;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ease_chat_primary_menu, this);
        editText = findViewById(R.id.ease_primary_edit);
        emojiButton = findViewById(R.id.ease_primary_emoji);
        moreButton = findViewById(R.id.ease_primary_more);
        sendButton = findViewById(R.id.ease_primary_send);
    }

    public EditText getEditText() {
        return editText;
    }
}
