/*
 * Picks the group member to mention. It asks GroupContactViewModel for the members of the group in
 * the groupId extra, drops the current user and lists the rest. A tap returns the chosen username
 * with RESULT_OK to the fragment that started it; backing out leaves the result RESULT_CANCELED
 * with no data. Results pass through parseResource, so errors show as toasts, as BaseActivity
 * does.
 */
package com.drasadex.group.mall.section.chat.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.section.contact.viewmodels.GroupContactViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the group member to mention after "@" was typed. The member's username comes back as
 * the extra "username".
 */
public class PickAtUserActivity extends ChatPickListActivity<EaseUser> {
    private static final String EXTRA_GROUP_ID = "groupId";
    private String groupId;

    /**
     * Started from a fragment, so the result comes back to that fragment's onActivityResult with
     * requestCode.
     */
    public static void actionStartForResult(Fragment fragment, String groupId, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), PickAtUserActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getTitleRes() {
        return R.string.chat_pick_at_title;
    }

    @Override
    protected int getEmptyRes() {
        return R.string.chat_pick_at_empty;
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
        // Null when the extra is missing; the null is still passed to getGroupMembers.
        groupId = intent.getStringExtra(EXTRA_GROUP_ID);
    }

    @Override
    protected void onItemClick(EaseUser user, int position) {
        Intent data = new Intent();
        data.putExtra("username", user.getUsername());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        GroupContactViewModel viewModel = new ViewModelProvider(this).get(GroupContactViewModel.class);
        // The observer is tied to this activity's lifecycle, so updates stop once it is destroyed.
        viewModel.getGroupMember().observe(this, response -> parseResource(response, new OnResourceParseCallback<List<EaseUser>>() {
            @Override
            public void onSuccess(List<EaseUser> data) {
                // The user does not mention themselves.
                List<EaseUser> others = new ArrayList<>();
                String me = DemoHelper.getInstance().getCurrentUser();
                // Null data gives an empty list, which shows the empty text.
                if (data != null) {
                    for (EaseUser user : data) {
                        // Compared by username; TextUtils.equals accepts null on either side.
                        if (!TextUtils.equals(user.getUsername(), me)) others.add(user);
                    }
                }
                setItems(others);
            }
        }));
        // Requested after the observer is attached; the members arrive through it.
        viewModel.getGroupMembers(groupId);
    }
}
