/*
 * Renders the notice row shown in place of a recalled message. It inflates the recall layout,
 * binds its text view, and then picks the wording from the chat type, sender and direction.
 */
package com.drasadex.group.mall.section.chat.views;

import android.content.Context;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;

public class ChatRowRecall extends EaseChatRow {
	private TextView contentView;
    public ChatRowRecall(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.demo_row_recall_message, this);
    }

    @Override
    protected void onFindViewById() {
    	contentView = findViewById(R.id.text_content);
    }

    @Override
    protected void onSetUpView() {
    	String content = null;
    	if(message.getChatType() == EMMessage.ChatType.GroupChat) {
    		// In a group chat, a recall by someone other than the current user uses the group
    		// string, and the user's own recall uses the by-self string.
    		if(!message.getFrom().equals(DemoHelper.getInstance().getCurrentUser())){
    			content = context.getString(R.string.msg_recall_group_by_self);
    		}else {
    			content = context.getString(R.string.msg_recall_by_self);
    		}
		} else {
            if (message.direct() == EMMessage.Direct.SEND) {
                content = context.getString(R.string.msg_recall_by_self);
            } else {
                EaseUser user = DemoHelper.getInstance().getUserInfo(message.getFrom());
                // An incoming one-to-one recall names the sender by nickname, falling back to the
                // raw sender id when no local user record exists.
                content = String.format(context.getString(R.string.msg_recall_by_user), user==null?message.getFrom():user.getNickname());
            }
		}
    	contentView.setText(content);
    }
}
