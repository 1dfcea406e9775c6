/*
 * Shows the groups the server reports for the user and opens a group chat from a row. onResume
 * calls loadGroups, which fetches the list through the API service and refreshes the adapter and
 * the empty view. A row tap first fetches the group from the chat server with a loading indicator
 * and opens the chat only if that succeeds. Both requests add to one composite subscription that
 * is cleared in onDestroy.
 */
package com.drasadex.group.mall.section.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.glide.ImageUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.ui.mvp.bean.ManageGroupBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * The user's groups as the server lists them, reloaded whenever the screen shows; a row opens
 * the group chat.
 */
public class GroupContactManageActivity extends BaseInitActivity {
    /**
     * Collects every load and fetch subscription. onResume adds a new one each time, and all are
     * dropped together in onDestroy.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final BaseQuickAdapter<ManageGroupBean, BaseViewHolder> adapter =
            new BaseQuickAdapter<ManageGroupBean, BaseViewHolder>(R.layout.item_group_contact_manage) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, ManageGroupBean group) {
                    holder.setText(R.id.tv_group_contact_name, group.getGroupname());
                    List<String> avatars = group.getAvatars();
                    // Shows the first avatar url, or null when the list is missing or empty.
                    ImageUtils.loadImage(avatars == null || avatars.isEmpty() ? null : avatars.get(0),
                            R.drawable.ease_default_avatar, holder.getView(R.id.iv_group_contact_avatar));
                }
            };
    private TextView tvEmpty;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, GroupContactManageActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_contact_manage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EaseTitleBar titleBar = findViewById(R.id.title_bar_group_contact);
        titleBar.setTitle(getString(R.string.group_contact_manage_title));
        // The title bar's back arrow behaves like the system back button.
        titleBar.setOnBackPressListener(view -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_group_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        tvEmpty = findViewById(R.id.tv_group_contact_empty);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Passes the tapped row's groupid.
        adapter.setOnItemClickListener((a, view, position) -> openGroupChat(adapter.getItem(position).getGroupid()));
    }

    /** The chat screen reads the group from the local cache, so it is fetched first. */
    private void openGroupChat(String groupId) {
        // Both the success and error branches dismiss the indicator, so it never stays up.
        showLoading();
        // The fetched group itself is unused; only the call's success decides whether the chat
        // opens.
        mCompositeSubscription.add(Observable.fromCallable(() -> EMClient.getInstance().groupManager().getGroupFromServer(groupId, false))
                .compose(TransformUtils.<EMGroup>defaultSchedulers())
                .subscribe(group -> {
                    dismissLoading();
                    // The chat opens only after the server fetch has succeeded.
                    ChatActivity.actionStart(mContext, groupId, 2);
                }, e -> {
                    dismissLoading();
                    // On failure, no chat opens and the exception's message is shown.
                    ToastUtils.showToast(e.getMessage());
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user returns from a chat or
        // another screen.
        loadGroups();
    }

    private void loadGroups() {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).adminGroupInfo()
                .compose(TransformUtils.<BaseResult<List<ManageGroupBean>>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<List<ManageGroupBean>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<ManageGroupBean>> result) {
                        List<ManageGroupBean> groups = result.getData();
                        // A null list becomes an empty one. Otherwise it is copied so the adapter
                        // owns its data.
                        adapter.setNewInstance(groups == null ? new ArrayList<>() : new ArrayList<>(groups));
                        // The empty view is reset on each successful load, so it hides again once
                        // groups appear.
                        tvEmpty.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure, the current rows and the empty view keep their earlier
                        // state.
                        ToastUtils.showToast(msg);
                    }
                })));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes any pending load or fetch so no callback reaches a destroyed activity.
        mCompositeSubscription.clear();
    }
}
