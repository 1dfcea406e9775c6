/*
 * Lets the user tick members of a group and start a conference with them.
 * ConferenceInviteViewModel supplies the members as KV pairs of username and pick state, and the
 * adapter draws each pair with a checkbox. A row tap flips the state and refreshes the count on
 * the invite button. invite collects the ticked usernames, starts the conference through
 * EaseCallKit with a text naming the group, and closes the screen.
 */
package com.drasadex.group.mall.section.conference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.base.BasePickListActivity;
import com.drasadex.group.mall.section.chat.model.KV;
import com.drasadex.group.mall.section.chat.viewmodel.ConferenceInviteViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites members of a group (extra "group_id") to a voice and video conference: each ticked
 * member gets a text message carrying the attribute "conferenceId", shown as an invite row.
 */
public class ConferenceInviteActivity extends BasePickListActivity<KV<String, Integer>> {
    /** Value of a member's KV: ticked or not. */
    private static final int PICKED = 1;
    /**
     * Any value other than PICKED draws unticked, and a tap turns it into PICKED.
     */
    private static final int NOT_PICKED = 0;
    private final BaseQuickAdapter<KV<String, Integer>, BaseViewHolder> adapter =
            new BaseQuickAdapter<KV<String, Integer>, BaseViewHolder>(R.layout.item_conference_invite) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, KV<String, Integer> member) {
                    // A member with no cached user info shows the raw username and a null avatar.
                    EaseUser user = DemoHelper.getInstance().getUserInfo(member.getKey());
                    holder.setText(R.id.tv_conference_invite_name, user == null ? member.getKey() : user.getNickname());
                    ImageUtils.loadImage(user == null ? null : user.getAvatar(), R.drawable.ease_default_avatar,
                            holder.getView(R.id.iv_conference_invite_avatar));
                    // The checkbox only mirrors the state; the toggle happens in onItemClick when
                    // the row is tapped.
                    holder.<CheckBox>getView(R.id.cb_conference_invite).setChecked(member.getValue() == PICKED);
                }
            };
    private String groupId;
    private Button btnInvite;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_invite;
    }

    @Override
    protected int getTitleRes() {
        return R.string.chat_conference_invite_pick_title;
    }

    @Override
    protected BaseQuickAdapter<KV<String, Integer>, BaseViewHolder> getAdapter() {
        return adapter;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        groupId = intent.getStringExtra("group_id");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        btnInvite = findViewById(R.id.btn_conference_invite);
        // Runs before any members arrive, so the button first shows a count of zero.
        showPickedCount();
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnInvite.setOnClickListener(v -> invite());
    }

    @Override
    protected void onItemClick(KV<String, Integer> member, int position) {
        // Flips the pair in place; notifyItemChanged rebinds just this row to update its checkbox.
        member.setValue(member.getValue() == PICKED ? NOT_PICKED : PICKED);
        adapter.notifyItemChanged(position);
        // Recounts by scanning the whole list on every tap.
        showPickedCount();
    }

    @Override
    protected void initData() {
        super.initData();
        // ViewModelProvider(this) scopes the view model to this activity, so it survives
        // configuration changes.
        ConferenceInviteViewModel viewModel = new ViewModelProvider(this).get(ConferenceInviteViewModel.class);
        // Only onSuccess is overridden, so the other resource states take the callback's defaults.
        viewModel.getConferenceInvite().observe(this, response -> parseResource(response,
                new OnResourceParseCallback<List<KV<String, Integer>>>() {
                    @Override
                    public void onSuccess(List<KV<String, Integer>> data) {
                        // A null list becomes an empty one. Otherwise the data is copied, so the
                        // adapter holds its own list.
                        adapter.setNewInstance(data == null ? new ArrayList<>() : new ArrayList<>(data));
                        showPickedCount();
                    }
                }));
        // The observer is registered first, so the members from this request are sure to reach it.
        viewModel.getConferenceMembers(groupId, null);
    }

    private List<String> picked() {
        List<String> names = new ArrayList<>();
        // Usernames come out in list order.
        for (KV<String, Integer> member : adapter.getData()) {
            if (member.getValue() == PICKED) names.add(member.getKey());
        }
        return names;
    }

    private void showPickedCount() {
        btnInvite.setText(getString(R.string.chat_conference_invite_button, picked().size()));
    }

    /** A conference of the picked members, each of whom gets an invite. */
    private void invite() {
        List<String> names = picked();
        // With nobody ticked, the screen stays open and only a toast is shown.
        if (names.isEmpty()) {
            ToastUtils.showToast(R.string.chat_conference_invite_none);
            return;
        }
        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(groupId);
        // Falls back to the group id when the group is not found locally or its name is empty.
        String groupName = group == null || TextUtils.isEmpty(group.getGroupName()) ? groupId : group.getGroupName();
        // The message text is formatted from a string resource with the group name.
        EaseCallKit.getInstance().startConference(groupId, names, getString(R.string.chat_conference_invite_text, groupName));
        ToastUtils.showToast(R.string.chat_conference_invite_sent);
        finish();
    }
}
