/*
 * Fetches one group from the chat service and sends join applications, each as a blocking SDK call
 * that SdkCalls runs off the main thread. Results land in groupObservable and joinObservable as
 * Resources. joinGroup needs a non-null EMGroup, which callers get from getGroup.
 */
package com.drasadex.group.mall.section.contact.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.net.Resource;

import rx.subscriptions.CompositeSubscription;

/**
 * A group as the chat service knows it, and applying to join it.
 */
public class PublicGroupViewModel extends AndroidViewModel {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final MutableLiveData<Resource<EMGroup>> groupObservable = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> joinObservable = new MutableLiveData<>();

    public PublicGroupViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource<EMGroup>> getGroupObservable() {
        return groupObservable;
    }

    public LiveData<Resource<Boolean>> getJoinObservable() {
        return joinObservable;
    }

    /** Fetches the group from the server, which also refreshes the local copy. */
    public void getGroup(String groupId) {
        // The EMGroup itself is the payload, so observers get the server's copy or an error
        // Resource carrying the SDK's code.
        mCompositeSubscription.add(SdkCalls.run(
                () -> EMClient.getInstance().groupManager().getGroupFromServer(groupId, false), groupObservable));
    }

    /** Asks the group's owner and admins to let the user in; true once the request is sent. */
    public void joinGroup(EMGroup group, String reason) {
        // A null group is rejected at once on the calling thread with code -1, without touching
        // the SDK.
        if (group == null) {
            joinObservable.setValue(Resource.error(-1, getApplication().getString(R.string.group_not_loaded)));
            return;
        }
        // The id is read here so the background lambda needs only the string, not the group
        // object.
        String groupId = group.getGroupId();
        mCompositeSubscription.add(SdkCalls.run(() -> {
            EMClient.getInstance().groupManager().applyJoinToGroup(groupId, reason);
            return true;
        }, joinObservable));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mCompositeSubscription.clear();
    }
}
