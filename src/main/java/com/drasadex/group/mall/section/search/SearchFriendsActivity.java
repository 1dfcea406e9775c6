/*
 * Searches the locally stored contacts through LitePal with a SQL LIKE over the username, nickname
 * and remark columns. A row shows the remark when one is set and the nickname otherwise. A tap
 * opens the single chat with that contact's username.
 */
package com.drasadex.group.mall.section.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.domain.ContactListBean;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;

import org.litepal.LitePal;

import java.util.List;

/**
 * Finds friends in the local contact cache by username, nickname or remark; a result opens the
 * chat with that friend.
 */
public class SearchFriendsActivity extends SearchActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, SearchFriendsActivity.class));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBar.setTitle(getString(R.string.search_friends_title));
        query.setHint(R.string.search_friends_hint);
    }

    @Override
    protected EaseBaseRecyclerViewAdapter getAdapter() {
        return new FriendAdapter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void searchMessages(String query) {
        // Wrapping the text in % makes it match anywhere in the column, so "li" becomes "%li%".
        // The value is passed as a ? argument, not written into the SQL.
        String like = "%" + query + "%";
        List<ContactListBean> result = LitePal.where("username like ? or nickname like ? or remark_name like ?", like, like, like)
                .find(ContactListBean.class);
        // An empty result still replaces the old rows before the toast.
        adapter.setData(result);
        if (result.isEmpty()) {
            ToastUtils.showToast(R.string.search_no_result);
        }
    }

    @Override
    protected void onChildItemClick(View view, int position) {
        ContactListBean contact = (ContactListBean) adapter.getItem(position);
        // Friends always open as a single chat (type 1), keyed by username.
        ChatActivity.actionStart(mContext, contact.getUsername(), 1);
    }

    private static class FriendAdapter extends SearchResultAdapter<ContactListBean> {
        @Override
        protected String nameOf(ContactListBean item) {
            // An empty remark, either null or "", falls back to the nickname. A contact with no
            // remark and nickname "Anna" shows as Anna.
            return TextUtils.isEmpty(item.getRemark_name()) ? item.getNickname() : item.getRemark_name();
        }

        @Override
        protected String avatarOf(ContactListBean item) {
            return item.getIcon();
        }
    }
}
