/*
 * Loads a group from the chat service on the io scheduler, builds an ordered list of its people
 * and posts it to getGroupMember as a Resource. Names are resolved against the local user info
 * held by DemoHelper. SDK failures arrive as error Resources with their code.
 */
package com.drasadex.group.mall.section.contact.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.common.net.Resource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.subscriptions.CompositeSubscription;

/**
 * A group's members, fetched from the chat service.
 */
public class GroupContactViewModel extends AndroidViewModel {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final MutableLiveData<Resource<List<EaseUser>>> groupMemberObservable = new MutableLiveData<>();

    public GroupContactViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource<List<EaseUser>>> getGroupMember() {
        return groupMemberObservable;
    }

    /**
     * Owner first, then admins, then the other members, each once. A cached friend keeps the
     * viewer's name and avatar for them; anyone else has only the username.
     */
    public void getGroupMembers(String groupId) {
        mCompositeSubscription.add(SdkCalls.run(() -> {
            EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId, true);
            // LinkedHashSet keeps insertion order and drops repeats: owner "a", admins ["b"] and
            // members ["b","c"] give a, b, c.
            Set<String> names = new LinkedHashSet<>();
            names.add(group.getOwner());
            names.addAll(group.getAdminList());
            names.addAll(group.getMembers());
            List<EaseUser> users = new ArrayList<>();
            for (String name : names) {
                // TextUtils.isEmpty also covers null, so a missing owner never becomes a row.
                if (TextUtils.isEmpty(name)) continue;
                EaseUser user = DemoHelper.getInstance().getUserInfo(name);
                // Unknown users get a bare EaseUser, so the list always has one entry per
                // non-empty name.
                users.add(user != null ? user : new EaseUser(name));
            }
            return users;
        }, groupMemberObservable));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mCompositeSubscription.clear();
    }
}
