/*
 * Creates a group chat from friends picked out of the contacts stored locally with LitePal. Taps
 * toggle the shared picked set, which both the row checkboxes and the confirm button's count read.
 * Confirming sends the picked usernames and a generated name to the server's groupAdd call. The
 * returned group id is then fetched from the chat service before the chat screen opens, and every
 * request is held in mCompositeSubscription until onDestroy clears it.
 */
package com.drasadex.group.mall.section.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;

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
import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.ui.net.ApiInterface;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Starts a group chat: the user picks friends from the contact cache, the server creates the
 * group with them and the user as owner, and the new group's chat opens.
 */
public class GroupPrePickActivity extends BaseInitActivity {
    /** The default group name is made of this many members' names. */
    private static final int NAMES_IN_GROUP_NAME = 3;
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Picked usernames in tap order; the rows and the confirm count read it, so any change needs a
     * row refresh and updateConfirm.
     */
    private final Set<String> picked = new LinkedHashSet<>();
    private final BaseQuickAdapter<ContactListBean, BaseViewHolder> adapter =
            new BaseQuickAdapter<ContactListBean, BaseViewHolder>(R.layout.item_group_pick_contact) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, ContactListBean contact) {
                    holder.setText(R.id.tv_group_pick_name, nameOf(contact));
                    ImageUtils.loadImage(contact.getIcon(), R.drawable.ease_default_avatar, holder.getView(R.id.iv_group_pick_avatar));
                    holder.<CheckBox>getView(R.id.cb_group_pick).setChecked(picked.contains(contact.getUsername()));
                }
            };
    private Button btnConfirm;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, GroupPrePickActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_pre_pick;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EaseTitleBar titleBar = findViewById(R.id.title_bar_group_pre_pick);
        titleBar.setTitle(getString(R.string.group_pre_pick_title));
        titleBar.setOnBackPressListener(view -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_group_pre_pick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        btnConfirm = findViewById(R.id.btn_group_pre_pick_confirm);
        // The button label is set once before any pick, so it starts with the count 0.
        updateConfirm();
    }

    @Override
    protected void initListener() {
        super.initListener();
        adapter.setOnItemClickListener((a, view, position) -> {
            String username = adapter.getItem(position).getUsername();
            // remove returns false when the name was absent, so one call toggles the pick.
            if (!picked.remove(username)) picked.add(username);
            adapter.notifyItemChanged(position);
            updateConfirm();
        });
        btnConfirm.setOnClickListener(v -> {
            // Nothing is sent for an empty pick; the user gets a toast instead.
            if (picked.isEmpty()) {
                ToastUtils.showToast(R.string.group_pick_none);
            } else {
                createGroup();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The list is filled once from the whole local contact table; no server fetch happens
        // here.
        adapter.setNewInstance(new ArrayList<>(LitePal.findAll(ContactListBean.class)));
    }

    private void updateConfirm() {
        // The label is a format string filled with the pick count, so 2 picked friends put 2 into
        // it.
        btnConfirm.setText(getString(R.string.group_pre_pick_confirm, picked.size()));
    }

    /** The group is named after the user and the first picked friends, e.g. "王五、张三、李四". */
    private String defaultGroupName() {
        // The current user's nickname leads, or the username when the profile or nickname is
        // missing.
        List<String> names = new ArrayList<>();
        String me = DemoHelper.getInstance().getCurrentUser();
        EaseUser self = DemoHelper.getInstance().getUserInfo(me);
        names.add(self == null || TextUtils.isEmpty(self.getNickname()) ? me : self.getNickname());
        // Friends are taken in list order, not pick order, and the loop stops once three names are
        // collected: with list A, B, C, D and picks D, B, C, the name is me、B、C.
        for (ContactListBean contact : adapter.getData()) {
            if (names.size() >= NAMES_IN_GROUP_NAME) break;
            if (picked.contains(contact.getUsername())) names.add(nameOf(contact));
        }
        return TextUtils.join("、", names);
    }

    private void createGroup() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", defaultGroupName());
        // Members go as one comma-separated string of usernames in pick order.
        map.put("members", TextUtils.join(",", picked));
        // The loading indicator stays up through both the create and the fetch; only their final
        // success or failure dismisses it.
        showLoading();
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).groupAdd(map)
                .compose(TransformUtils.<BaseResult>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result.getData() == null) {
                            // A response without data is routed to onError, which hides loading
                            // and shows a toast.
                            onError(-1, getString(R.string.contact_data_empty));
                            return;
                        }
                        // The data is taken as the new group's id through String.valueOf.
                        openGroupChat(String.valueOf(result.getData()));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        ToastUtils.showToast(msg);
                    }
                })));
    }

    /** The chat screen reads the group from the local cache, so the new group is fetched first. */
    private void openGroupChat(String groupId) {
        mCompositeSubscription.add(Observable.fromCallable(() -> EMClient.getInstance().groupManager().getGroupFromServer(groupId, false))
                .compose(TransformUtils.<EMGroup>defaultSchedulers())
                .subscribe(group -> {
                    dismissLoading();
                    // A group_change event is posted so that observers of that key learn of the
                    // new group.
                    LiveDataBus.get().with("group_change").postValue(EaseEvent.create("group_change", EaseEvent.TYPE.GROUP));
                    ChatActivity.actionStart(mContext, groupId, 2);
                    // This picker finishes, so going back from the chat does not return here.
                    finish();
                }, e -> {
                    dismissLoading();
                    // A failed fetch leaves the group created on the server but opens no chat.
                    ToastUtils.showToast(e.getMessage());
                }));
    }

    /**
     * Display name: the remark name if set, else the nickname, else the username. It is used for
     * the rows and for the group name.
     */
    private static String nameOf(ContactListBean contact) {
        if (!TextUtils.isEmpty(contact.getRemark_name())) return contact.getRemark_name();
        return TextUtils.isEmpty(contact.getNickname()) ? contact.getUsername() : contact.getNickname();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes requests still running, so their callbacks do not touch the
        // finished activity.
        mCompositeSubscription.clear();
    }
}
