/*
 * Exposes the result of a conference-member lookup as LiveData. Each getConferenceMembers call
 * points the single observable at a new repository source. Observers read it through
 * getConferenceInvite as a Resource holding a list of String-to-Integer key/value pairs.
 */
package com.drasadex.group.mall.section.chat.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.drasadex.group.mall.common.livedatas.SingleSourceLiveData;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.common.repositories.EMConferenceManagerRepository;
import com.drasadex.group.mall.section.chat.model.KV;

import java.util.List;

public class ConferenceInviteViewModel extends AndroidViewModel {

    EMConferenceManagerRepository repository = new EMConferenceManagerRepository();

    /**
     * ConferenceInvite  邀请入会
     */
    private SingleSourceLiveData<Resource<List<KV<String, Integer>>>> conferenceInviteObservable = new SingleSourceLiveData();

    public ConferenceInviteViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Either argument may be null, as annotated, and each call hands a new repository source to
     * setSource on the same observable.
     */
    public void getConferenceMembers(@Nullable final String groupId,@Nullable final String[] extraUserIds) {
        conferenceInviteObservable.setSource(repository.getConferenceMembers(groupId,extraUserIds));
    }

    public LiveData<Resource<List<KV<String, Integer>>>> getConferenceInvite() {
        return conferenceInviteObservable;
    }

}
