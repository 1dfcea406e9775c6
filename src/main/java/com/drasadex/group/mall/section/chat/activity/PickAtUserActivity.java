package com.drasadex.group.mall.section.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.contact.viewmodels.GroupContactViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the group member to mention after "@" was typed. The member's username comes back as
 * the extra "username".
 */
public class PickAtUserActivity extends BaseInitActivity {
    private static final String EXTRA_GROUP_ID = "groupId";
    private final BaseQuickAdapter<EaseUser, BaseViewHolder> adapter =
            new BaseQuickAdapter<EaseUser, BaseViewHolder>(R.layout.item_chat_pick_user) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, EaseUser user) {
                    holder.setText(R.id.tv_chat_pick_name, user.getNickname());
                    ImageUtils.loadImage(user.getAvatar(), R.drawable.ease_default_avatar, holder.getView(R.id.iv_chat_pick_avatar));
                }
            };
    private String groupId;
    private TextView tvEmpty;

    public static void actionStartForResult(Fragment fragment, String groupId, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), PickAtUserActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_pick_list;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        groupId = intent.getStringExtra(EXTRA_GROUP_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EaseTitleBar titleBar = findViewById(R.id.title_bar_chat_pick);
        titleBar.setTitle(getString(R.string.chat_pick_at_title));
        titleBar.setOnBackPressListener(view -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_chat_pick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        tvEmpty = findViewById(R.id.tv_chat_pick_empty);
        tvEmpty.setText(R.string.chat_pick_at_empty);
    }

    @Override
    protected void initListener() {
        super.initListener();
        adapter.setOnItemClickListener((a, view, position) -> {
            Intent data = new Intent();
            data.putExtra("username", adapter.getItem(position).getUsername());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        GroupContactViewModel viewModel = new ViewModelProvider(this).get(GroupContactViewModel.class);
        viewModel.getGroupMember().observe(this, response -> parseResource(response, new OnResourceParseCallback<List<EaseUser>>() {
            @Override
            public void onSuccess(List<EaseUser> data) {
                // The user does not mention themselves.
                List<EaseUser> others = new ArrayList<>();
                String me = DemoHelper.getInstance().getCurrentUser();
                if (data != null) {
                    for (EaseUser user : data) {
                        if (!TextUtils.equals(user.getUsername(), me)) others.add(user);
                    }
                }
                adapter.setNewInstance(others);
                tvEmpty.setVisibility(others.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }));
        viewModel.getGroupMembers(groupId);
    }
}
