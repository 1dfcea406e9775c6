package com.drasadex.group.mall.section.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.dialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a friend whose card is sent. The extra "toUser" (the chat partner, or the user being
 * recommended) is left out of the list; the picked friend comes back as the Serializable
 * EaseUser extra "user".
 */
public class SelectUserCardActivity extends BaseInitActivity {
    private final BaseQuickAdapter<EaseUser, BaseViewHolder> adapter =
            new BaseQuickAdapter<EaseUser, BaseViewHolder>(R.layout.item_chat_pick_user) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, EaseUser user) {
                    holder.setText(R.id.tv_chat_pick_name, user.getNickname());
                    ImageUtils.loadImage(user.getAvatar(), R.drawable.ease_default_avatar, holder.getView(R.id.iv_chat_pick_avatar));
                }
            };
    private String toUser;
    private TextView tvEmpty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_pick_list;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        toUser = intent.getStringExtra("toUser");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EaseTitleBar titleBar = findViewById(R.id.title_bar_chat_pick);
        titleBar.setTitle(getString(R.string.chat_select_card_title));
        titleBar.setOnBackPressListener(view -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_chat_pick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        tvEmpty = findViewById(R.id.tv_chat_pick_empty);
        tvEmpty.setText(R.string.chat_select_card_empty);
    }

    @Override
    protected void initListener() {
        super.initListener();
        adapter.setOnItemClickListener((a, view, position) -> {
            EaseUser user = adapter.getItem(position);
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
        });
    }

    @Override
    protected void initData() {
        super.initData();
        List<EaseUser> friends = new ArrayList<>();
        for (EaseUser user : DemoHelper.getInstance().getModel().getContactList().values()) {
            if (!TextUtils.equals(user.getUsername(), toUser)) friends.add(user);
        }
        friends.sort((a, b) -> a.getNickname().compareTo(b.getNickname()));
        adapter.setNewInstance(friends);
        tvEmpty.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
