/*
 * initIntent looks up the message by the id extra. initData closes with a toast when the message
 * is missing; otherwise it lists the targets: groups with a local group conversation that
 * DemoHelper's group manager still knows, then friends by nickname. A tap asks for confirmation,
 * then forward builds a new outgoing message of the same type, addresses it as a one-to-one or
 * group chat, sends it, posts a message_change event and closes.
 */
package com.drasadex.group.mall.section.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.dialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards a message (a text or a picture) to a chat the user picks: one of their groups with a
 * conversation here, or a friend. The copy is a new message from the user; a picture keeps the
 * file already uploaded.
 */
public class ForwardMessageActivity extends ChatPickListActivity<ForwardMessageActivity.Target> {
    private static final String EXTRA_MSG_ID = "msgId";
    private EMMessage message;

    /** A chat to forward to. */
    static class Target {
        /**
         * The recipient: the group id, or the friend's username.
         */
        final String id;
        final String name;
        /**
         * Groups carry a null avatar, so their rows get the default one.
         */
        final String avatar;
        /**
         * Decides the chat type the copy is sent with.
         */
        final boolean group;

        Target(String id, String name, String avatar, boolean group) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
            this.group = group;
        }
    }

    public static void actionStart(Context context, String msgId) {
        Intent intent = new Intent(context, ForwardMessageActivity.class);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleRes() {
        return R.string.chat_forward_title;
    }

    @Override
    protected int getEmptyRes() {
        return R.string.chat_forward_empty;
    }

    @Override
    protected String nameOf(Target target) {
        return target.name;
    }

    @Override
    protected String avatarOf(Target target) {
        return target.avatar;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // When no message is found, message stays null and initData closes the screen.
        message = EMClient.getInstance().chatManager().getMessage(intent.getStringExtra(EXTRA_MSG_ID));
    }

    @Override
    protected void onItemClick(Target target, int position) {
        // Nothing is sent until the user confirms; cancelling leaves the list open.
        new SimpleDialogFragment.Builder(mContext)
                .setTitle(getString(R.string.chat_forward_confirm, target.name))
                .setOnConfirmClickListener(v -> forward(target))
                .showCancelButton(true)
                .show();
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a message there is nothing to forward, so the screen closes before any target is
        // listed.
        if (message == null) {
            ToastUtils.showToast(R.string.chat_forward_missing);
            finish();
            return;
        }
        List<Target> targets = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Only group conversations count here; one-to-one targets come from the contact list
            // below.
            if (conversation.getType() != EMConversation.EMConversationType.GroupChat) continue;
            // Only groups the user is still in.
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(conversation.conversationId());
            if (group != null) {
                targets.add(new Target(group.getGroupId(), group.getGroupName(), null, true));
            }
        }
        // Copied into a list, since the map's values have no order to sort. Groups come first, in
        // conversation order, then friends.
        List<EaseUser> friends = new ArrayList<>(DemoHelper.getInstance().getModel().getContactList().values());
        // String.compareTo is case-sensitive, so uppercase nicknames sort before lowercase ones:
        // "Zed" comes before "amy".
        friends.sort((x, y) -> x.getNickname().compareTo(y.getNickname()));
        for (EaseUser friend : friends) {
            targets.add(new Target(friend.getUsername(), friend.getNickname(), friend.getAvatar(), false));
        }
        setItems(targets);
    }

    private void forward(Target target) {
        EMMessage copy = EMMessage.createSendMessage(message.getType());
        if (message.getType() == EMMessage.Type.TXT) {
            // A text gets a fresh body carrying the same string.
            copy.addBody(new EMTextMessageBody(((EMTextMessageBody) message.getBody()).getMessage()));
        } else {
            // Every other type shares the original body object with the copy.
            copy.addBody(message.getBody());
        }
        copy.setTo(target.id);
        copy.setChatType(target.group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        // The send result is not awaited: the done toast and finish follow at once.
        EMClient.getInstance().chatManager().sendMessage(copy);
        // Lets observers of the message_change channel on LiveDataBus know that messages changed.
        LiveDataBus.get().with("message_change").postValue(new EaseEvent("message_change", EaseEvent.TYPE.MESSAGE));
        ToastUtils.showToast(R.string.chat_forward_done);
        finish();
    }
}
