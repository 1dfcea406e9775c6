/*
 * Backs a contact's detail screen with one LiveData per action. Black-listing runs as a blocking
 * SDK call through SdkCalls and reports a Resource. Deletion and the profile lookup go to the app
 * server and also report a Resource. The card, star, red-packet and mute calls all go through
 * request, which publishes the server's own BaseResult. Every subscription joins
 * mCompositeSubscription, so clearing the ViewModel cancels any reply still due, and each action
 * writes only its own LiveData.
 */
package com.drasadex.group.mall.section.contact.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.ui.mvp.bean.ImInfoBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import org.litepal.LitePal;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * A user's profile and what the viewer can do to them: star, black list, delete, and in a group
 * the mute and red-packet states. Server answers are published as BaseResult with success set;
 * a failure is a BaseResult with success false, its code and message.
 */
public class ContactDetailViewModel extends AndroidViewModel {
    /**
     * Holds every subscription started here; onCleared empties it.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private final MutableLiveData<Resource<Boolean>> blackObservable = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> deleteObservable = new MutableLiveData<>();
    private final MutableLiveData<Resource<EaseUser>> userInfoObservable = new MutableLiveData<>();
    /**
     * Unlike the Resource-based fields above, this field and those below carry the server's
     * BaseResult, with its success flag set by request.
     */
    private final MutableLiveData<BaseResult<ImInfoBean>> imInfoObservable = new MutableLiveData<>();
    private final MutableLiveData<BaseResult> startObservable = new MutableLiveData<>();
    private final MutableLiveData<BaseResult> forbidRedObservable = new MutableLiveData<>();
    private final MutableLiveData<BaseResult<Boolean>> forbidpacketqueryObservable = new MutableLiveData<>();
    private final MutableLiveData<BaseResult<Boolean>> mutequeryObservable = new MutableLiveData<>();

    public ContactDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource<Boolean>> blackObservable() {
        return blackObservable;
    }

    public LiveData<Resource<Boolean>> deleteObservable() {
        return deleteObservable;
    }

    public LiveData<Resource<EaseUser>> userInfoObservable() {
        return userInfoObservable;
    }

    public LiveData<BaseResult<ImInfoBean>> getImInfoObservable() {
        return imInfoObservable;
    }

    public LiveData<BaseResult> getStartObservable() {
        return startObservable;
    }

    public LiveData<BaseResult> getForbidRedObservable() {
        return forbidRedObservable;
    }

    public LiveData<BaseResult<Boolean>> getForbidpacketqueryObservable() {
        return forbidpacketqueryObservable;
    }

    public LiveData<BaseResult<Boolean>> getMutequeryObservable() {
        return mutequeryObservable;
    }

    /** Puts the user on the chat service's black list; both also blocks the other direction. */
    public void addUserToBlackList(String username, boolean both) {
        mCompositeSubscription.add(SdkCalls.run(() -> {
            EMClient.getInstance().contactManager().addUserToBlackList(username, both);
            return true;
        }, blackObservable));
    }

    /** Ends the friendship on the server, then drops the user from the local contact cache. */
    public void delImFriend(String username) {
        // The server takes the username in a form map under the key "username".
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        mCompositeSubscription.add(api().delImFriend(map)
                .compose(TransformUtils.<BaseResult>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // The local row is removed only after the server confirms, so a failed
                        // request leaves the cache unchanged. The LiveData is set afterwards, so
                        // observers reading the cache already see the friend gone.
                        LitePal.deleteAll(ContactListBean.class, "username = ?", username);
                        deleteObservable.setValue(Resource.success(true));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        deleteObservable.setValue(Resource.error(code, msg));
                    }
                })));
    }

    /**
     * The user as the viewer sees them: the remark, else the nickname, and the avatar from the
     * server's card; contact is 0 for a friend, 1 for a blocked friend and 3 for anyone else.
     */
    public void getUserInfoById(String username) {
        mCompositeSubscription.add(api().imInfo(username)
                .compose(TransformUtils.<BaseResult<ImInfoBean>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<ImInfoBean>>() {
                    @Override
                    public void onSuccess(BaseResult<ImInfoBean> result) {
                        ImInfoBean info = result.getData();
                        // A reply without data is sent down this callback's own error path with
                        // code -1, instead of publishing an empty user.
                        if (info == null) {
                            onError(-1, getApplication().getString(R.string.contact_data_empty));
                            return;
                        }
                        EaseUser user = new EaseUser(username);
                        // The remark wins over the nickname: remark "Ann" with nickname "a1" shows
                        // "Ann", while an empty or null remark falls back to the nickname.
                        user.setNickname(TextUtils.isEmpty(info.getRemark_name()) ? info.getNickname() : info.getRemark_name());
                        user.setAvatar(info.getIcon());
                        // The contact status comes from the local contact list, not from the
                        // server reply, so a user absent from that map gets 3.
                        EaseUser contact = DemoHelper.getInstance().getModel().getContactList().get(username);
                        user.setContact(contact == null ? 3 : contact.getContact());
                        userInfoObservable.setValue(Resource.success(user));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        userInfoObservable.setValue(Resource.error(code, msg));
                    }
                })));
    }

    /** The user's card: remark, Lepai ID, gender, city, signature, common groups, star. */
    public void imInfo(String username) {
        // dataRequired is true here, so a successful reply with no data is reported as a failure
        // with code -1.
        request(api().imInfo(username), imInfoObservable, true);
    }

    /** Toggles the star on a friend. */
    public void imstar(String username) {
        // dataRequired is false because the toggle reply needs no payload; any successful reply
        // counts.
        request(api().imstar(username), startObservable, false);
    }

    /** status 1 bars the user from claiming the group's red packets, 0 lifts the bar. */
    public void forbidpacket(String groupId, String username, int status) {
        // Posted as a form map of group_id, usernames and status, with status passed through
        // unchanged.
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("usernames", username);
        map.put("status", status);
        request(api().forbidpacket(map), forbidRedObservable, false);
    }

    /** True when the user is barred from the group's red packets. */
    public void forbidpacketquery(String username, String groupId) {
        // Both status queries send the same two keys and require data, so a reply without a
        // Boolean reaches the observer as a failure.
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("username", username);
        request(api().forbidpacketquery(map), forbidpacketqueryObservable, true);
    }

    /** True when the user is muted in the group. */
    public void groupmutestatus(String username, String groupId) {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("username", username);
        request(api().groupmutestatus(map), mutequeryObservable, true);
    }

    /**
     * Shared path for the calls that publish BaseResult. Raw types let one callback serve targets
     * of BaseResult, BaseResult<Boolean> and BaseResult<ImInfoBean>, so the caller must match call
     * and target.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void request(Observable<? extends BaseResult> call, MutableLiveData target, boolean dataRequired) {
        mCompositeSubscription.add(call
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // Calls this callback's onError, so a missing payload looks to observers
                        // exactly like a server error, with code -1 and the contact_data_empty
                        // text.
                        if (dataRequired && result.getData() == null) {
                            onError(-1, getApplication().getString(R.string.contact_data_empty));
                            return;
                        }
                        // Success is set here, on the received object, because observers tell
                        // outcomes apart by this flag rather than by which method ran.
                        result.setSuccess(true);
                        target.setValue(result);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // A fresh BaseResult with no data, holding whatever code and message
                        // arrived, including -1 from the missing-data check.
                        BaseResult failed = new BaseResult(false);
                        failed.setCode(code);
                        failed.setMessage(msg);
                        target.setValue(failed);
                    }
                })));
    }

    /**
     * Asked of RetrofitManager on every request rather than stored in a field.
     */
    private static ApiInterface api() {
        return RetrofitManager.getInstance().getApiService(ApiInterface.class);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels every pending SDK or HTTP call so no callback sets a LiveData after the screen
        // is gone.
        mCompositeSubscription.clear();
    }
}
