package com.drasadex.group.mall.section.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.modules.chat.EaseChatFragment;
import com.hyphenate.easeui.modules.chat.EaseChatLayout;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.chat.fragment.ChatFragment;
import com.drasadex.group.mall.ui.GroupManageActivity;

/**
 * A chat with one user (chatType 1) or a group (2), shown by a ChatFragment under a title bar
 * that names the other party and says when they are typing. Extras: "conversationId" (the
 * user's name or the group id), "chatType" and, from a message search, "history_msg_id".
 */
public class ChatActivity extends BaseInitActivity implements ChatFragment.OnFragmentInfoListener {
    private static final String TAG_CHAT = "chat";
    protected String conversationId;
    protected int chatType;
    protected String historyMsgId;
    private EaseTitleBar titleBar;

    public static void actionStart(Context context, String conversationId, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EaseChatFragment.EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EaseChatFragment.EXTRA_CHAT_TYPE, chatType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        conversationId = intent.getStringExtra("conversationId");
        chatType = intent.getIntExtra("chatType", EaseChatFragment.CHATTYPE_SINGLE);
        historyMsgId = intent.getStringExtra("history_msg_id");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBar = findViewById(R.id.title_bar_chat);
        // A group's title bar action opens the group settings.
        titleBar.setTitleMenuVisibility(chatType == EaseChatFragment.CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
        findViewById(R.id.ease_title_menu).setOnClickListener(view -> GroupManageActivity.actionStart(this, conversationId));
        titleBar.setOnBackPressListener(view -> onBackPressed());
        showTitle();
        // After a recreation the fragment manager brings the fragment back by itself.
        ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(TAG_CHAT);
        if (fragment == null) {
            fragment = new ChatFragment();
            Bundle args = new Bundle();
            args.putString(EaseChatFragment.EXTRA_CONVERSATION_ID, conversationId);
            args.putInt(EaseChatFragment.EXTRA_CHAT_TYPE, chatType);
            args.putString("history_msg_id", historyMsgId);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_chat_fragment, fragment, TAG_CHAT).commit();
        }
        fragment.setOnFragmentInfoListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group name or the friend's remark may have changed meanwhile.
        showTitle();
    }

    /** The friend's name, or the group's name; the id while neither is known. */
    private void showTitle() {
        String title = conversationId;
        if (chatType == EaseChatFragment.CHATTYPE_GROUP) {
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(conversationId);
            if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                title = group.getGroupName();
            }
        } else {
            EaseUser user = DemoHelper.getInstance().getUserInfo(conversationId);
            if (user != null && !TextUtils.isEmpty(user.getNickname())) {
                title = user.getNickname();
            }
        }
        titleBar.setTitle(title);
    }

    @Override
    public void onChatError(int code, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        }
    }

    @Override
    public void onOtherTyping(String action) {
        if (EaseChatLayout.ACTION_TYPING_BEGIN.equals(action)) {
            titleBar.setTitle(getString(R.string.chat_other_typing));
        } else {
            showTitle();
        }
    }
}
