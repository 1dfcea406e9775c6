/*
 * Turns a red-packet state notice, the custom event "custNoticeSuccess", into one line of Chinese
 * text in the shared red-state layout. onSetUpView reads the "type", "userId" and "getuId" params
 * and resolves user ids to nicknames through DemoHelper. It then chooses the wording by group
 * versus one-to-one chat, by send direction, and by type.
 */
package com.drasadex.group.mall.section.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;

import java.util.Map;

/**
 * red packet state row
 */

public class EasyChatRowRedState extends EaseChatRow {

    private TextView contentView;

    public EasyChatRowRedState(Context context, boolean isSender) {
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

    @Override
    protected void onSetUpView() {
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        Map<String, String> params = body.getParams();
        // For any other event the text view keeps whatever it already held.
        if (body.event().equals("custNoticeSuccess"))
        {
         // The code branches on "packSuc" and "packFail". Any other value falls to the third
         // wording in each branch.
         String type = params.get("type");
         String userName =params.get("userId");
         // userName becomes the nickname when a local user record exists, otherwise it stays the
         // raw userId.
         EaseUser user= DemoHelper.getInstance().getUserInfo(userName);
            if (user != null){
                userName = user.getNickname();
            }
            String text = "";
            if (message.getChatType() == EMMessage.ChatType.GroupChat)
            {
                String getterName = params.get("getuId");
                // When getuId is missing or empty in a group chat, text stays "" and the row shows
                // nothing.
                if (!TextUtils.isEmpty(getterName))
                {
                    EaseUser getter = DemoHelper.getInstance().getUserInfo(getterName);
                    if (getter != null){
                        getterName = getter.getNickname();
                    }
                    // Own sent notices use first-person wording. When getuId equals the current
                    // user, the "own packet" phrase is chosen, so a getuId of the current user
                    // with type "packSuc" gives "你领取了自己的红包".
                    if (message.direct() == EMMessage.Direct.SEND)
                    {
                        if (type.equals("packSuc"))
                        {
                            text = params.get("getuId").equals(DemoHelper.getInstance().getCurrentUser()) ? "你领取了自己的红包" : "你领取了" + getterName + "的红包";
                        } else if (type.equals("packFail"))
                        {
                            text = params.get("getuId").equals(DemoHelper.getInstance().getCurrentUser()) ? "你退回了自己的红包" :"你退回了" + getterName + "的红包" ;
                        } else {
                            text = params.get("getuId").equals(DemoHelper.getInstance().getCurrentUser()) ? "你还未领取自己的红包" :"你还未领取" + getterName + "的红包";
                        }
                    } else {
                        // Received group notices read as userName, then a verb phrase, then
                        // getterName, for example "A领取了B的红包".
                        if (type.equals("packSuc"))
                        {
                            text = userName+ "领取了" + getterName + "的红包";
                        } else if (type.equals("packFail"))
                        {
                            text = userName + "退回了" + getterName + "的红包" ;
                        } else {
                            text = userName + "还未领取" + getterName + "的红包";
                        }
                    }
                }
            } else
            {
                // In one-to-one chat the other party comes from getUserName(). Unlike the group
                // branch, its nickname is used only when it is non-empty, otherwise the raw name
                // is used.
                EaseUser otherUser = DemoHelper.getInstance().getUserInfo(message.getUserName());
                String getterName = "";
                if (otherUser != null && !TextUtils.isEmpty(otherUser.getNickname())){
                    getterName = otherUser.getNickname();
                } else {
                    getterName = message.getUserName();
                }
                if (message.direct() == EMMessage.Direct.SEND)
                {
                    if (type.equals("packSuc"))
                    {
                        text =  "你领取了" + getterName + "的红包";
                    } else if (type.equals("packFail"))
                    {
                        text =  getterName + "还未领取你的红包" ;
                    } else {
                        text =  "你还未领取" + getterName + "的红包";
                    }
                } else {
                    if (type.equals("packSuc"))
                    {
                        text = getterName+ "领取了你的红包" ;
                    } else if (type.equals("packFail"))
                    {
                        text =  "你发起的红包已被退回" ;
                    } else {
                        text =  "你退回了" + getterName + "的红包";
                    }
                }
            }
            // The text is set only inside the custNoticeSuccess branch.
            contentView.setText(text);
        }
    }

}
