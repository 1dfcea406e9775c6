/*
 * Builds the invite list for a group conference off the calling thread. It fetches the group from
 * the chat service, merges the owner, admins, members and extra ids, and drops the current user
 * and blank names. The list or an error then reaches LiveData. The subscriber uses setValue, which
 * LiveData allows only on the main thread, so defaultSchedulers must deliver results there.
 */
package com.drasadex.group.mall.common.repositories;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.common.library.net.util.TransformUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.section.chat.model.KV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

/**
 * Who can be invited to a group's voice and video conference.
 */
public class EMConferenceManagerRepository {

    /**
     * The members of the group groupId, fetched from the chat service, plus the users in
     * extraUserIds; the logged-in user is left out. Each comes as (username, 0): not picked yet.
     * A null group id gives the extra users only.
     */
    public LiveData<Resource<List<KV<String, Integer>>>> getConferenceMembers(String groupId, String[] extraUserIds) {
        MutableLiveData<Resource<List<KV<String, Integer>>>> data = new MutableLiveData<>(Resource.loading(null));
        // Any exception thrown in the callable ends in the error branch. A HyphenateException
        // keeps its SDK error code; anything else becomes code -1 with its message.
        Observable.fromCallable(() -> {
            // LinkedHashSet drops duplicates and keeps first-seen order: owner, admins, members,
            // extras. Example: owner "a", members ["a","b"] and extras ["b","c"] give a, b, c.
            Set<String> names = new LinkedHashSet<>();
            if (!TextUtils.isEmpty(groupId)) {
                // A blocking network call; the true flag asks for the member list as well, which
                // getMembers reads below.
                EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId, true);
                names.add(group.getOwner());
                names.addAll(group.getAdminList());
                names.addAll(group.getMembers());
            }
            if (extraUserIds != null) {
                names.addAll(Arrays.asList(extraUserIds));
            }
            // Removal happens after the merge, so the current user is left out even when they were
            // passed in extraUserIds.
            names.remove(EMClient.getInstance().getCurrentUser());
            List<KV<String, Integer>> list = new ArrayList<>();
            for (String name : names) {
                // Every entry starts at 0, meaning not picked; empty names never reach the list.
                if (!TextUtils.isEmpty(name)) list.add(new KV<>(name, 0));
            }
            return list;
        }).compose(TransformUtils.<List<KV<String, Integer>>>defaultSchedulers())
                .subscribe(list -> data.setValue(Resource.success(list)),
                        e -> data.setValue(e instanceof HyphenateException
                                ? Resource.error(((HyphenateException) e).getErrorCode(), e.getMessage())
                                : Resource.error(-1, e.getMessage())));
        // Returned while still loading; the list or error replaces that value later.
        return data;
    }
}
