/*
 * Opens a profile screen when the bubble of a user-card message is tapped. The card is a custom
 * message whose params carry uid, avatar and nickname. The tapped uid is compared with the
 * signed-in user and with the row's sender side to choose between UserDetailActivity and
 * ContactDetailActivity. For ContactDetailActivity, the contact flag and a chat-type code are
 * filled in first.
 */
package com.drasadex.group.mall.section.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.util.EMLog;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.section.chat.views.chatRowUserCard;
import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.section.me.activity.UserDetailActivity;

import java.util.Map;

public class ChatUserCardViewHolder extends EaseChatRowViewHolder {

    public ChatUserCardViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    public static ChatUserCardViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener listener) {
        return new ChatUserCardViewHolder(new chatRowUserCard(parent.getContext(), isSender), listener);
    }


    @Override
    public void onBubbleClick(EMMessage message) {
        // The base handling runs before the card logic, for every message type.
        super.onBubbleClick(message);
        if (message.getType() == EMMessage.Type.CUSTOM) {

            EMCustomMessageBody messageBody = (EMCustomMessageBody) message.getBody();
            String event = messageBody.event();
            // Only the userCard event is handled, and other custom events end after the base call.
            if (event.equals("userCard")) {
                Map<String, String> params = messageBody.getParams();
                String uId = params.get("uid");
                String avatar = params.get("avatar");
                String name = params.get("nickname");

                // A null or empty uid cannot identify a profile, so it is only logged.
                if (uId != null && uId.length() > 0) {
                    String currentUserId = EMClient.getInstance().getCurrentUser();
                    EaseUser userInfo;
                    if (!uId.equals(currentUserId)) {
                        // Cached user info takes precedence over the card's avatar and nickname,
                        // which are used only when no cached entry exists.
                        userInfo = DemoHelper.getInstance().getUserInfo(uId);
                        if (userInfo == null) {
                            userInfo = new EaseUser(uId);
                            userInfo.setAvatar(avatar);
                            userInfo.setNickname(name);
                        }
                        // Flag 0 is set for a uid the model reports as a contact and 3 for anyone
                        // else, so a non-contact's card yields 3.
                        if (DemoHelper.getInstance().getModel().isContact(uId))
                            userInfo.setlsContact(0);
                        else userInfo.setlsContact(3);
                        // The last argument is 1 when the card was sent in a group chat and 5 for
                        // any other chat type.
                        ContactDetailActivity.actionStart(getContext(),
                                userInfo,
                                (message.getChatType() == EMMessage.ChatType.GroupChat ? 1 : 5));
                    } else {
                        // The card shows the signed-in user: on the sending side it opens
                        // UserDetailActivity with the card's name and avatar, otherwise the card's
                        // own data is shown through ContactDetailActivity.
                        if (getChatRow().isSender()) {
                            UserDetailActivity.actionStart(getContext(), name, avatar);
                        } else {
                            userInfo = new EaseUser(uId);
                            userInfo.setAvatar(avatar);
                            userInfo.setNickname(name);
                            if (DemoHelper.getInstance().getModel().isContact(uId))
                                userInfo.setlsContact(0);
                            else userInfo.setlsContact(3);
                            ContactDetailActivity.actionStart(getContext(), userInfo,
                                    (message.getChatType() == EMMessage.ChatType.GroupChat ? 1 : 5));
                        }
                    }

                } else {
                    EMLog.e("ChatUserCardViewHolder", "onBubbleClick uId is empty");
                }
            }

        }
    }
}
