/*
 * Runs member-management calls on the chat service's group manager and reports the results through
 * LiveData. Each change method wraps its SDK calls in a Change and hands it to change. That method
 * runs it through SdkCalls.run and, once the calls return, builds the notice from a string
 * resource and the members' display names; the notice or the failure arrives on refreshObservable.
 * The mute list is fetched separately onto muteMembersObservable, and all subscriptions are
 * cleared in onCleared.
 */
package com.drasadex.group.mall.section.group.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.section.contact.viewmodels.SdkCalls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * What an owner or admin does to members through the chat service: mute, remove, make admin.
 * Each change succeeds with a notice text for the group, e.g. "张三被禁言".
 */
public class GroupMemberAuthorityViewModel extends AndroidViewModel {
    /** The chat service pages the mute list; one page this size holds it. */
    private static final int MUTE_PAGE_SIZE = 200;
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Carries the notice text after any successful change; every change method shares it.
     */
    private final MutableLiveData<Resource<String>> refreshObservable = new MutableLiveData<>();
    private final MutableLiveData<Resource<Map<String, Long>>> muteMembersObservable = new MutableLiveData<>();

    public GroupMemberAuthorityViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource<String>> getRefreshObservable() {
        return refreshObservable;
    }

    /** Muted usernames with the time their mute ends. */
    public LiveData<Resource<Map<String, Long>>> getMuteMembersObservable() {
        return muteMembersObservable;
    }

    public void getMuteMembers(String groupId) {
        // The result of fetchGroupMuteList goes onto muteMembersObservable; the subscription is
        // kept so that onCleared can cancel it.
        mCompositeSubscription.add(SdkCalls.run(
                () -> groups().fetchGroupMuteList(groupId, 1, MUTE_PAGE_SIZE), muteMembersObservable));
    }

    /** duration is in milliseconds. */
    public void muteGroupMembers(String groupId, List<String> members, long duration) {
        change(() -> groups().muteGroupMembers(groupId, members, duration), R.string.group_notice_mute, members);
    }

    public void unMuteGroupMembers(String groupId, List<String> members) {
        change(() -> groups().unMuteGroupMembers(groupId, members), R.string.group_notice_unmute, members);
    }

    public void removeUserFromGroup(String groupId, String username) {
        // A one-name list lets the removal share the notice path with the list-based changes.
        List<String> members = new ArrayList<>();
        members.add(username);
        change(() -> groups().removeUserFromGroup(groupId, username), R.string.group_notice_removed, members);
    }

    /** admins: comma-separated usernames. */
    public void addGroupAdmin(String groupId, String admins) {
        List<String> members = split(admins);
        change(() -> {
            // Admins are set one call at a time; an exception stops the loop, so earlier names
            // stay changed and no notice is built.
            for (String admin : members) {
                groups().addGroupAdmin(groupId, admin);
            }
        }, R.string.group_notice_admin_added, members);
    }

    /** admins: comma-separated usernames. */
    public void removeGroupAdmin(String groupId, String admins) {
        List<String> members = split(admins);
        change(() -> {
            for (String admin : members) {
                groups().removeGroupAdmin(groupId, admin);
            }
        }, R.string.group_notice_admin_removed, members);
    }

    private interface Change {
        void run() throws Exception;
    }

    /**
     * The notice is built only after change.run returns, so a thrown exception never yields a
     * notice text. With notice group_notice_mute and members [a, b], the resource is filled with
     * the two names joined.
     */
    private void change(Change change, @StringRes int notice, List<String> members) {
        mCompositeSubscription.add(SdkCalls.run(() -> {
            change.run();
            return getApplication().getString(notice, names(members));
        }, refreshObservable));
    }

    /** The members' names as the viewer knows them, joined with "、". */
    private static String names(List<String> members) {
        List<String> names = new ArrayList<>();
        for (String member : members) {
            EaseUser user = DemoHelper.getInstance().getUserInfo(member);
            // Falls back to the username when there is no cached user or nickname: [a, b] with
            // only b known as Bob gives a、Bob.
            names.add(user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : member);
        }
        return TextUtils.join("、", names);
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        // A null string yields no admins, so the change makes no calls and the notice names
        // nobody.
        if (csv == null) return list;
        for (String name : csv.split(",")) {
            if (!TextUtils.isEmpty(name.trim())) list.add(name.trim());
        }
        return list;
    }

    /**
     * The group manager is looked up at every call rather than stored in a field.
     */
    private static EMGroupManager groups() {
        return EMClient.getInstance().groupManager();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Clearing unsubscribes calls still running when the view model goes away.
        mCompositeSubscription.clear();
    }
}
