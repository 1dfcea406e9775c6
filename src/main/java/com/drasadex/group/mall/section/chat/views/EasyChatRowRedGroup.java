package com.drasadex.group.mall.section.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.R;

import java.util.Map;

/**
 * group notice row
 */

public class EasyChatRowRedGroup extends EaseChatRow {

    private TextView contentView;

    public EasyChatRowRedGroup(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.chat_row_red_state, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.text_red_state);
    }

    /**
     * Shows the notice's msgContent param, or nothing when it is missing or empty. For any other
     * event the text view keeps whatever it already held.
     */
    @Override
    protected void onSetUpView() {
        // Relies on the delegate binding only custom-body messages. Any other body type makes this
        // cast throw.
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        Map<String, String> params = body.getParams();
        if (body.event().equals("geoupNoticeSuccess"))
        {
            String msgContent = params.get("msgContent");
            if (!TextUtils.isEmpty(msgContent)){
                contentView.setText(msgContent);
            } else {
                contentView.setText("");
            }
        }
    }

}
