/*
 * Renders a red-pack chat row and sends a command message tied to a given red-pack message. create
 * wraps an EasyChatRowRedPack view built for the sending or receiving side, and bubble clicks go
 * to the base handling unchanged. sendCmdMessage is static, so it needs no holder instance.
 */
package com.drasadex.group.mall.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

public class EasyRedPackViewHolder extends EaseChatRowViewHolder {

    public EasyRedPackViewHolder(View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    public static EasyRedPackViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener itemClickListener) {
        return new EasyRedPackViewHolder(new EasyChatRowRedPack(parent.getContext(), isSender), itemClickListener);
    }

    @Override
    public void onBubbleClick(EMMessage emMessage) {
        super.onBubbleClick(emMessage);
    }

    public static void sendCmdMessage(EMMessage message) {
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("redPack");
        // The command reuses the original message's ID as its own ID and also carries it in the
        // "msgid" attribute, alongside the state "packSuc".
        emMessage.setMsgId(message.getMsgId());
        emMessage.setAttribute("msgid", message.getMsgId());
        emMessage.setAttribute("state", "packSuc");
        emMessage.addBody(body);
        // Always sent as a one-to-one chat to message.getUserName(), whatever the original chat
        // type.
        emMessage.setTo(message.getUserName());
        emMessage.setChatType(EMMessage.ChatType.Chat);
        EMClient.getInstance().chatManager().sendMessage(emMessage);
    }
}
