/*
 * Displays a custom chat message as a bill card. It reads the "state", "title" and "price" params
 * from the message's custom body, then sets the title text, icon and bubble background by state
 * and by side (sent or received). onFindViewById must run before onSetUpView, because onSetUpView
 * writes into the views it binds.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.text.MessageFormat;
import java.util.Map;

public class EasyChatRowForwardBill extends EaseChatRow {
    public EasyChatRowForwardBill(Context context, boolean isSender) {
        super(context,isSender);
    }

    public EasyChatRowForwardBill(Context context, EMMessage message, int position, Object adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // A false showSenderType picks the receive layout and true picks the send layout; each
        // layout must hold the four ids bound below.
        inflater.inflate(!showSenderType?R.layout.easy_row_receive_bill_message:R.layout.easy_row_send_bill_message,this);
    }

    @Override
    protected void onFindViewById() {
        ivRedState=findViewById(R.id.ivRedState);
        tvTitle=findViewById(R.id.tvTitle);
        tvLeadState=findViewById(R.id.tvLeadState);
        tvType=findViewById(R.id.tvType);
    }
    /**
     * These are null until onFindViewById binds them.
     */
    ImageView ivRedState;
    TextView tvTitle;
    TextView tvLeadState;
    TextView tvType;

    @Override
    protected void onSetUpView() {
        EMCustomMessageBody custom = (EMCustomMessageBody) message.getBody();
        Log.e("shit", "Override: bill"+custom.event() );
        Map<String, String> params = custom.getParams();
        // The params must contain "state". "packNo" and "packSuc" are matched exactly, and any
        // other value falls through to the returned branch.
        String packstate = params.get("state");
        String money_label = params.get("title");
        String pack_receive_fee = params.get("price");
        // Only the packNo state shows the sender's "title" param, with fixed text when that param
        // is null or empty.
        if (packstate.equals("packNo")){
            if (!TextUtils.isEmpty(money_label)) {
                tvTitle.setText(money_label);
            }else {
                tvTitle.setText("转账");
            }
            ivRedState.setImageResource(R.drawable.ic_bill);
        }else   if(packstate.equals("packSuc")){
            tvTitle.setText("已领取");
            ivRedState.setImageResource(R.drawable.ic_liad_had);
        }else {
            tvTitle.setText("已退回");
            ivRedState.setImageResource(R.drawable.ic_liad_back);
        }
        // On each side, packSuc and every other non-packNo state share the same "_s_" background.
        if(!showSenderType){
            if (packstate.equals("packNo")) {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_bill_bg);
            } else if(packstate.equals("packSuc")){
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_bill_s_bg);
            }else {bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_bill_s_bg);}
        }else {
            if (packstate.equals("packNo")) {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_sent_bill_bg);
            } else if(packstate.equals("packSuc")){
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_sent_bill_s_bg);
            }else {
                bubbleLayout.setBackgroundResource(R.drawable.ease_chat_bubble_sent_bill_s_bg);
            }
        }
        // The price string is inserted as is, so "12.50" shows "¥12.50" and a missing price shows
        // "¥null".
        tvLeadState.setText(MessageFormat.format("¥{0}",pack_receive_fee));
    }
}
