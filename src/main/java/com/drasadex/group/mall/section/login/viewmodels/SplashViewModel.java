/*
 * Backs the splash screen. It exposes the repository's LiveData that loads all chat-side info, and
 * it fetches the contact list for storage through PageUtils when an app token has been saved. A
 * failed contact request and any exception while storing are dropped or only logged, so nothing
 * reaches the UI from that path. Pending requests are cancelled when the ViewModel is cleared.
 */
package com.drasadex.group.mall.section.login.viewmodels;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.sp.SPHelper;
import com.hyphenate.easeui.domain.ContactListBean;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.common.repositories.EMClientRepository;
import com.drasadex.group.mall.ui.net.ApiInterface;
import com.drasadex.group.mall.ui.utils.PageUtils;

import java.io.IOException;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class SplashViewModel extends AndroidViewModel {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public SplashViewModel(Application application) {
        super(application);
    }


    private EMClientRepository mRepository = new EMClientRepository();


    /**
     * Returns a new repository LiveData on each call, so each caller should observe the one it
     * gets rather than call this again.
     */
    public LiveData<Resource<Boolean>> getLoginData() {
        return mRepository.loadAllInfoFromHX();

    }

    public void getContactFriends() {
        // TextUtils.isEmpty counts both null and "" as empty, so without a stored token no request
        // is sent.
        if (!TextUtils.isEmpty(SPHelper.getInstance()
                .getString("app_token"))) {
            mCompositeSubscription.add(RetrofitManager.getInstance()
                    .getApiService(ApiInterface.class)
                    .getContactFriends()
                    .compose(TransformUtils.<BaseResult<List<ContactListBean>>>defaultSchedulers())
                    .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<List<ContactListBean>>>() {

                        @Override
                        public void onSuccess(BaseResult<List<ContactListBean>> responseBody) throws IOException {
                            // Any exception from reading the data or from saveContact is caught
                            // and only logged, so a bad contact list cannot crash the callback.
                            try {
                                List<ContactListBean> result = responseBody.getData();
                                PageUtils.Companion.saveContact(result);

                            } catch (Exception e) {
                                Log.e("shit", ": " + e.getMessage());
                            }

                        }

                        // Failures are ignored on purpose here: nothing is published and no
                        // contacts are saved.
                        @Override
                        public void onError(int code, String msg) {

                        }

                    })));
        }
    }

    /**
     * Clears pending subscriptions so the contact callback cannot run after the ViewModel is
     * destroyed.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        mCompositeSubscription.clear();
    }
}
