/*
 * Lets the user pick usernames from a group's member list and returns them to the caller. The
 * static starters put the filter and mode extras on the intent. initIntent seeds the picked set
 * from the pre-selected names, initData fetches the members through GroupContactViewModel, and
 * candidates filters them by the only and leave-out rules before they fill the list. Row taps
 * toggle the shared picked set, which the adapter reads to check the boxes, and the confirm button
 * returns it in the form chosen by asString.
 */
package com.drasadex.group.mall.section.group.activity;

import android.app.Activity;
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
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.base.BasePickListActivity;
import com.drasadex.group.mall.section.contact.viewmodels.GroupContactViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks members of a group. The picked usernames come back as the extra "newmembers", either
 * comma-separated in one String or as an ArrayList of String, depending on the entry point.
 */
public class GroupPickContactsActivity extends BasePickListActivity<EaseUser> {
    private static final String EXTRA_GROUP_ID = "groupId";
    /** Comma-separated usernames shown already picked. */
    private static final String EXTRA_SELECTED = "selected";
    /** Comma-separated usernames the choice is limited to. */
    private static final String EXTRA_ONLY = "only";
    /** Comma-separated usernames left out of the choice. */
    private static final String EXTRA_LEAVE_OUT = "leaveOut";
    private static final String EXTRA_LEAVE_OUT_OWNER = "leaveOutOwner";
    private static final String EXTRA_LEAVE_OUT_SELF = "leaveOutSelf";
    private static final String EXTRA_SINGLE = "single";
    private static final String EXTRA_AS_STRING = "asString";
    /** The leaveOut value of the int entry points that leaves the group owner out. */
    private static final int LEAVE_OUT_OWNER = 1;

    private String groupId;
    private boolean single;
    /**
     * Usernames currently picked, in the order they were added; the result keeps this order and
     * every row's checkbox mirrors membership here.
     */
    private final Set<String> picked = new LinkedHashSet<>();
    private final BaseQuickAdapter<EaseUser, BaseViewHolder> adapter =
            new BaseQuickAdapter<EaseUser, BaseViewHolder>(R.layout.item_group_pick_contact) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, EaseUser user) {
                    holder.setText(R.id.tv_group_pick_name, TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
                    ImageUtils.loadImage(user.getAvatar(), R.drawable.ease_default_avatar, holder.getView(R.id.iv_group_pick_avatar));
                    // The checkbox is driven only by picked, so a row must be re-bound after
                    // picked changes.
                    holder.<CheckBox>getView(R.id.cb_group_pick).setChecked(picked.contains(user.getUsername()));
                }
            };
    private Button btnConfirm;

    /**
     * Any members, selected shown picked; single allows one, leaveOutSelf hides the user. The
     * result is a String.
     */
    public static void actionStartForResult(Activity activity, String groupId, String selected, boolean single,
                                            boolean leaveOutSelf, int requestCode) {
        // Delegates with asString true, so this entry point returns a comma-separated String.
        actionStartForResult(activity, groupId, selected, single, leaveOutSelf, true, requestCode);
    }

    /** As above; asString chooses a String result over an ArrayList. */
    public static void actionStartForResult(Activity activity, String groupId, String selected, boolean single,
                                            boolean leaveOutSelf, boolean asString, int requestCode) {
        Intent intent = intent(activity, groupId, leaveOutSelf, asString);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra(EXTRA_SINGLE, single);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Several of the group's admins or candidates for admin: with fromMembers the choice is
     * limited to members, otherwise members and the owner are left out.
     */
    public static void actionAvaStartForResult(Activity activity, String groupId, String members, boolean fromMembers,
                                               boolean leaveOutSelf, boolean asString, int requestCode) {
        Intent intent = intent(activity, groupId, leaveOutSelf, asString);
        // With fromMembers the list passed is an allow-list; otherwise the same list is a
        // deny-list and the owner is hidden as well. No selection or single flag is set, so
        // several names can be picked.
        if (fromMembers) {
            intent.putExtra(EXTRA_ONLY, members);
        } else {
            intent.putExtra(EXTRA_LEAVE_OUT, members);
            intent.putExtra(EXTRA_LEAVE_OUT_OWNER, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Several members, selected shown picked; leaveOut LEAVE_OUT_OWNER hides the group owner.
     * The result is an ArrayList.
     */
    public static void actionStartForResult(Activity activity, String groupId, String selected, int leaveOut,
                                            boolean leaveOutSelf, int requestCode) {
        Intent intent = intent(activity, groupId, leaveOutSelf, false);
        intent.putExtra(EXTRA_SELECTED, selected);
        // Any leaveOut value other than LEAVE_OUT_OWNER, e.g. 0, keeps the owner in the list.
        intent.putExtra(EXTRA_LEAVE_OUT_OWNER, leaveOut == LEAVE_OUT_OWNER);
        activity.startActivityForResult(intent, requestCode);
    }

    /** As above with nothing picked yet. */
    public static void actionStartForResult(Activity activity, String groupId, int leaveOut, boolean leaveOutSelf,
                                            int requestCode) {
        // An empty selected string splits to no names, so nothing starts picked.
        actionStartForResult(activity, groupId, "", leaveOut, leaveOutSelf, requestCode);
    }

    /**
     * Every entry point goes through here, so groupId, leaveOutSelf and asString are always
     * present on the intent.
     */
    private static Intent intent(Activity activity, String groupId, boolean leaveOutSelf, boolean asString) {
        Intent intent = new Intent(activity, GroupPickContactsActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_LEAVE_OUT_SELF, leaveOutSelf);
        intent.putExtra(EXTRA_AS_STRING, asString);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_pick_contacts;
    }

    @Override
    protected int getTitleRes() {
        return R.string.group_pick_title;
    }

    @Override
    protected BaseQuickAdapter<EaseUser, BaseViewHolder> getAdapter() {
        return adapter;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        groupId = intent.getStringExtra(EXTRA_GROUP_ID);
        // Pre-selected names enter picked before the members load; names that are not offered are
        // pruned later in onSuccess. For example "a, b,,c" adds a, b and c.
        picked.addAll(split(intent.getStringExtra(EXTRA_SELECTED)));
        single = intent.getBooleanExtra(EXTRA_SINGLE, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        btnConfirm = findViewById(R.id.btn_group_pick_confirm);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnConfirm.setOnClickListener(v -> finishWithPicked());
    }

    @Override
    protected void onItemClick(EaseUser user, int position) {
        String username = user.getUsername();
        // Single mode replaces the pick: picked {a} and a tap on b gives {b}. The whole list is
        // refreshed because the row that lost its check is not known.
        if (single) {
            picked.clear();
            picked.add(username);
            adapter.notifyDataSetChanged();
        } else {
            // remove returns false when the name was absent, so one call toggles: a tap adds an
            // unpicked name and removes a picked one.
            if (!picked.remove(username)) picked.add(username);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        GroupContactViewModel viewModel = new ViewModelProvider(this).get(GroupContactViewModel.class);
        viewModel.getGroupMember().observe(this, response -> parseResource(response, new OnResourceParseCallback<List<EaseUser>>() {
            @Override
            public void onSuccess(List<EaseUser> data) {
                List<EaseUser> candidates = candidates(data);
                // Picks that are no longer offered are dropped.
                Set<String> offered = new LinkedHashSet<>();
                for (EaseUser user : candidates) offered.add(user.getUsername());
                // For example, a pre-selected current user is dropped when leaveOutSelf hides
                // them, so the result never holds a name the user could not see.
                picked.retainAll(offered);
                adapter.setNewInstance(candidates);
            }
        }));
        // The fetched members come back through the observer registered above.
        viewModel.getGroupMembers(groupId);
    }

    /**
     * Applies the intent's filters to the members. A member stays only if it is in the only list
     * (when that extra exists) and not in the leave-out list. The leave-out list gathers the
     * leaveOut names, the current user when leaveOutSelf is set, and the owner when leaveOutOwner
     * is set and the group is known to the local group manager.
     */
    private List<EaseUser> candidates(List<EaseUser> members) {
        Intent intent = getIntent();
        // An only extra that is present but empty splits to an empty list, which offers nobody; an
        // absent extra means no limit.
        List<String> only = intent.hasExtra(EXTRA_ONLY) ? split(intent.getStringExtra(EXTRA_ONLY)) : null;
        List<String> leaveOut = new ArrayList<>(split(intent.getStringExtra(EXTRA_LEAVE_OUT)));
        if (intent.getBooleanExtra(EXTRA_LEAVE_OUT_SELF, false)) {
            leaveOut.add(DemoHelper.getInstance().getCurrentUser());
        }
        if (intent.getBooleanExtra(EXTRA_LEAVE_OUT_OWNER, false)) {
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(groupId);
            // If the group isn't found locally, the owner stays in the list.
            if (group != null) leaveOut.add(group.getOwner());
        }
        List<EaseUser> candidates = new ArrayList<>();
        // Null members give an empty list, so the page shows nothing rather than failing.
        if (members == null) return candidates;
        for (EaseUser user : members) {
            if (only != null && !only.contains(user.getUsername())) continue;
            if (leaveOut.contains(user.getUsername())) continue;
            candidates.add(user);
        }
        return candidates;
    }

    private void finishWithPicked() {
        // Confirming with nothing picked shows a toast and keeps the page open.
        if (picked.isEmpty()) {
            ToastUtils.showToast(R.string.group_pick_none);
            return;
        }
        Intent data = new Intent();
        // The default true applies only if the extra is missing; the starters always set it.
        // Picked {a, b} gives "a,b" as a String or [a, b] as an ArrayList.
        if (getIntent().getBooleanExtra(EXTRA_AS_STRING, true)) {
            data.putExtra("newmembers", TextUtils.join(",", picked));
        } else {
            data.putStringArrayListExtra("newmembers", new ArrayList<>(picked));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** Usernames from a comma-separated list, blanks dropped. */
    private static List<String> split(String csv) {
        List<String> names = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (TextUtils.isEmpty(csv)) return names;
        for (String name : Arrays.asList(csv.split(","))) {
            // Names are trimmed and blanks skipped, so " a ,, b" yields [a, b].
            if (!TextUtils.isEmpty(name.trim())) names.add(name.trim());
        }
        return names;
    }
}
