/*
 * Lists the current user's contacts as a pick list and hands the chosen one back to the caller
 * after a confirm dialog. ChatPickListActivity drives the screen through the title and empty-text
 * resources and the nameOf and avatarOf hooks. initIntent stores the "toUser" extra. initData
 * reads it to leave that user out, then sorts the rest by nickname and passes them to setItems.
 */
package com.drasadex.group.mall.section.chat.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.dialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a friend whose card is sent. The extra "toUser" (the chat partner, or the user being
 * recommended) is left out of the list; the picked friend comes back as the Serializable
 * EaseUser extra "user".
 */
public class SelectUserCardActivity extends ChatPickListActivity<EaseUser> {
    private String toUser;

    @Override
    protected int getTitleRes() {
        return R.string.chat_select_card_title;
    }

    @Override
    protected int getEmptyRes() {
        return R.string.chat_select_card_empty;
    }

    @Override
    protected String nameOf(EaseUser user) {
        return user.getNickname();
    }

    @Override
    protected String avatarOf(EaseUser user) {
        return user.getAvatar();
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        toUser = intent.getStringExtra("toUser");
    }

    @Override
    protected void onItemClick(EaseUser user, int position) {
        new SimpleDialogFragment.Builder(mContext)
                .setTitle(getString(R.string.chat_select_card_confirm, user.getNickname()))
                .setOnConfirmClickListener(v -> {
                    Intent data = new Intent();
                    data.putExtra("user", user);
                    setResult(RESULT_OK, data);
                    finish();
                })
                .showCancelButton(true)
                .show();
    }

    @Override
    protected void initData() {
        super.initData();
        List<EaseUser> friends = new ArrayList<>();
        for (EaseUser user : DemoHelper.getInstance().getModel().getContactList().values()) {
            // TextUtils.equals accepts nulls, so when the "toUser" extra is absent, toUser is null
            // and only a contact whose username is also null is left out.
            if (!TextUtils.equals(user.getUsername(), toUser)) friends.add(user);
        }
        // String.compareTo is case-sensitive, so "Zed" sorts before "amy".
        friends.sort((a, b) -> a.getNickname().compareTo(b.getNickname()));
        setItems(friends);
    }
}
