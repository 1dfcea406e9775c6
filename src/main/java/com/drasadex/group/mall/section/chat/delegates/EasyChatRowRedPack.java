/*
 * Renders a red-packet message bubble from the key-value params of a custom message body.
 * onInflateView picks the sent or received layout, and onFindViewById binds the views. onSetUpView
 * reads those fields, so they must be found first; it then fills in the amount, the packet kind,
 * the claim state, the bubble background and the title.
 */
package com.drasadex.group.mall.section.chat.delegates;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.ViewUtils;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.R;

import java.text.MessageFormat;
import java.util.Map;

public class EasyChatRowRedPack extends EaseChatRow {
    ImageView ivRedState;
    TextView tvTitle;
    TextView tvLeadState;
    TextView tvLeadMoney;
    TextView tvType;

    public EasyChatRowRedPack(Context context, boolean isSender) {
        super(context, isSender);
    }

    public EasyChatRowRedPack(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // showSenderType chooses between the two layouts, and the same flag later picks the sent
        // or received bubble drawables.
        inflater.inflate(showSenderType ? R.layout.easy_row_send_red_pack_message: R.layout.easy_row_receive_red_pack_message, this);

    }

    @Override
    protected void onFindViewById() {
        ivRedState = findViewById(R.id.ivRedState);
        tvTitle = findViewById(R.id.tvTitle);
        tvLeadState = findViewById(R.id.tvLeadState);
        tvLeadMoney = findViewById(R.id.tvLeadMoney);
        tvType = findViewById(R.id.tvType);
    }

    @Override
    protected void onSetUpView() {
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        Map<String,String> params = body.getParams();
        Log.e("shit", "Override: "+body.event() );
        // type defaults to empty, so an absent key gives "" rather than null to the switch and the
        // emptiness test below.
        String type = "";
        if (params.containsKey("type")) {
            type = params.get("type");
        }
        String state = params.get("state");
        String title = params.get("title");
        String price = params.get("price");
        // For a price of "12.5", the text is ¥ followed by ViewUtils.format(12.5). A null or empty
        // price shows ¥0.00, and any other value must be a number that parseDouble accepts.
        if (price == null || TextUtils.isEmpty(price)) {
            tvLeadMoney.setText("¥0.00");
        }else {
            tvLeadMoney.setText(MessageFormat.format("¥{0}", ViewUtils.format(Double.parseDouble(price))));
        }
        // When chatType is "onlyone", the label is a personal packet. Any other non-empty chatType
        // picks a group label from type: "zhushured" and "normalred" have their own labels, and
        // everything else, including an empty type, gets the lucky-draw label. A missing or empty
        // chatType leaves tvType unchanged.
        if (params.containsKey("chatType")) {
            String chatType = params.get("chatType");
            if (!TextUtils.isEmpty(chatType)) {
                if (chatType.equals("onlyone")) {
                    tvType.setText("个人红包");
                }else {
                    switch (type){
                        case "zhushured":
                            tvType.setText("群专属红包");
                            break;
                        case "normalred":
                            tvType.setText("群普通红包");
                            break;
                        default:
                            tvType.setText("群拼手气红包");
                            break;
                    }
                }

            }

        }
        // The claim label is read from state only when type is non-empty. packNo, packSuc,
        // packdaoqi and packefinish map to unclaimed, claimed, expired and all claimed, and any
        // other state shows returned. With an empty type, the label always reads unclaimed.
        if (!TextUtils.isEmpty(type)) {
            if (state.equals("packNo")) {
                tvLeadState.setText("未领取");
            }else if(state.equals("packSuc")) {
                tvLeadState.setText("已领取");
            }else if(state.equals("packdaoqi")) {
                tvLeadState.setText("已到期");
            }else if(state.equals("packefinish")) {
                tvLeadState.setText("已领完");
            }else {
                tvLeadState.setText("已退回");
            }

        }else {
            tvLeadState.setText("未领取");
        }
        // Only packNo gets the plain bubble; every other state, packSuc included, uses the _s_
        // drawable for that side.
        if (!showSenderType) {
            if (state.equals("packNo")) {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_red_pack_bg);
            } else if (state.equals("packSuc")) {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_red_pack_s_bg);
            } else {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_red_pack_s_bg);
            }
        } else {
            if (state.equals("packNo")) {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_sent_red_pack_bg);
            } else if (state.equals("packSuc")) {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_sent_red_pack_s_bg);
            } else {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_sent_red_pack_s_bg);
            }
        }
        // A null or empty title falls back to a fixed greeting.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }else {
            tvTitle.setText("大吉大利，恭喜发财");
        }
    }
}
