/*
 * Refreshes the chat service's black list on the io scheduler when asked to load from the server.
 * It exposes no LiveData and publishes nothing, so callers read contacts from the local model
 * afterwards. The one subscription is cancelled on clear.
 */
package com.drasadex.group.mall.section.contact.viewmodels;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.hyphenate.chat.EMClient;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The contact list's chat-service side. The friends themselves come from the app server into
 * the local cache; the chat service adds which of them are blocked.
 */
public class ContactsViewModel extends AndroidViewModel {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public ContactsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * With fromServer, refreshes the chat service's black list, which DemoModel.getContactList()
     * marks blocked friends by. Without it the local lists are current and nothing is loaded.
     */
    public void loadContactList(boolean fromServer) {
        if (!fromServer) {
            return;
        }
        // Only subscribeOn is applied, so both callbacks run on the io thread; the returned list
        // is ignored and a failure is only logged.
        mCompositeSubscription.add(Observable.fromCallable(() -> EMClient.getInstance().contactManager().getBlackListFromServer())
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                }, e -> Log.e("ContactsViewModel", "black list: " + e.getMessage())));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mCompositeSubscription.clear();
    }
}
