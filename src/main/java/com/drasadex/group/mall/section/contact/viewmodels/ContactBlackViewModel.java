/*
 * Removes a user from the chat service's black list in the background and posts success(true) or
 * an error Resource to resultObservable. Subscriptions live in one CompositeSubscription that is
 * emptied on clear.
 */
package com.drasadex.group.mall.section.contact.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.chat.EMClient;
import com.drasadex.group.mall.common.net.Resource;

import rx.subscriptions.CompositeSubscription;

/**
 * Takes a user off the chat service's black list.
 */
public class ContactBlackViewModel extends AndroidViewModel {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final MutableLiveData<Resource<Boolean>> resultObservable = new MutableLiveData<>();

    public ContactBlackViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource<Boolean>> resultObservable() {
        return resultObservable;
    }

    public void removeUserFromBlackList(String username) {
        // A thrown HyphenateException becomes an error Resource with the SDK's code; reaching
        // return true means the removal went through.
        mCompositeSubscription.add(SdkCalls.run(() -> {
            EMClient.getInstance().contactManager().removeUserFromBlackList(username);
            return true;
        }, resultObservable));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unsubscribes a removal still in flight so its result is dropped rather than posted.
        mCompositeSubscription.clear();
    }
}
