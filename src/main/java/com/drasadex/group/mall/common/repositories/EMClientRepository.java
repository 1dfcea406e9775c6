/*
 * Wraps the chat SDK's account state and its login in LiveData of Resource, so screens can observe
 * the results. loadAllInfoFromHX answers at once from DemoHelper's logged-in flag. loginToServer
 * starts with a loading value and later posts success or error from the SDK callback.
 */
package com.drasadex.group.mall.common.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.common.net.Resource;

/**
 * The chat account: resuming the earlier session and logging in.
 */
public class EMClientRepository {

    /** Succeeds when the session of an earlier login is still open. */
    public LiveData<Resource<Boolean>> loadAllInfoFromHX() {
        // The value is set before the method returns, so an observer attached afterwards gets it
        // at once as the current value.
        MutableLiveData<Resource<Boolean>> data = new MutableLiveData<>();
        if (DemoHelper.getInstance().isLoggedIn()) {
            data.setValue(Resource.success(true));
        } else {
            data.setValue(Resource.error(EMError.USER_NOT_LOGIN, "未登录"));
        }
        return data;
    }

    /** Logs in to the chat service with the password that the app's server gave. */
    public LiveData<Resource<EaseUser>> loginToServer(String userName, String pwd, boolean isTokenFlag) {
        // Starts as loading, so an observer can show progress before the SDK callback arrives.
        MutableLiveData<Resource<EaseUser>> data = new MutableLiveData<>(Resource.loading(null));
        DemoHelper.initSdkAfterAgree();
        EMClient.getInstance().login(userName, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                // postValue rather than setValue, because postValue may be called from any thread,
                // as an SDK callback needs. The user is built from the name passed in only.
                data.postValue(Resource.success(new EaseUser(userName)));
            }

            @Override
            public void onError(int code, String error) {
                data.postValue(Resource.error(code, error));
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        return data;
    }
}
