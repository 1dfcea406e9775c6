/*
 * Sends a friend invitation on the io scheduler and publishes the outcome through getAddContact:
 * success(true) once the SDK call returns, or an error carrying the SDK's code. Each call to
 * addContact adds its own subscription, and all of them are cancelled when the ViewModel is
 * cleared.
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
 * Sends a friend invitation through the chat service.
 */
public class AddContactViewModel extends AndroidViewModel {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final MutableLiveData<Resource<Boolean>> addContactObservable = new MutableLiveData<>();

    public AddContactViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource<Boolean>> getAddContact() {
        return addContactObservable;
    }

    /** The invitation carries reason as its greeting; success is reported as true. */
    public void addContact(String username, String reason) {
        // SdkCalls.run moves the blocking SDK call off the main thread; the lambda reaches return
        // true only if addContact did not throw.
        mCompositeSubscription.add(SdkCalls.run(() -> {
            EMClient.getInstance().contactManager().addContact(username, reason);
            return true;
        }, addContactObservable));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unsubscribes pending calls so none writes to the LiveData after the ViewModel is gone.
        mCompositeSubscription.clear();
    }
}
