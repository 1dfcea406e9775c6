/*
 * Runs the login screen's sign-in flows and publishes each outcome through LiveData for the UI to
 * observe. Password and phone-key sign-ins call the app server first; on success they save the
 * returned token and then call login, which signs in through EMClientRepository. Errors and final
 * results from these flows meet on loginSubObservable. WeChat and Alipay sign-ins instead publish
 * on the shared wxObservable, and aliSetting publishes on aliObservable. Every request is held in
 * one CompositeSubscription, which is cleared when the ViewModel is destroyed.
 */
package com.drasadex.group.mall.section.login.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.sp.SPHelper;
import com.google.gson.Gson;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.common.repositories.EMClientRepository;
import com.drasadex.group.mall.ui.mvp.bean.AliSettingBean;
import com.drasadex.group.mall.ui.mvp.bean.LoginData;
import com.drasadex.group.mall.ui.mvp.bean.PhoneKeyData;
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

public class LoginFragmentViewModel extends AndroidViewModel {
    /**
     * Holds every request subscription so that onCleared can unsubscribe them all at once.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public LoginFragmentViewModel(Application application) {
        super(application);
    }

    private MediatorLiveData<Resource<EaseUser>> loginObservable = new MediatorLiveData<>();
    /**
     * Carries success or failure for both the server step and the repository step of password and
     * phone-key login, so one observer sees every outcome of those flows.
     */
    private MediatorLiveData<BaseResult> loginSubObservable = new MediatorLiveData<>();
    /**
     * Receives the aliSetting result: the response with success set when data is present, or a
     * failed BaseResult holding code and message otherwise.
     */
    private MediatorLiveData<BaseResult<AliSettingBean>> aliObservable = new MediatorLiveData<>();

    public MediatorLiveData<BaseResult<AliSettingBean>> getAliObservable() {
        return aliObservable;
    }

    public MediatorLiveData<BaseResult<WxLoginBean>> getWxObservable() {
        return wxObservable;
    }

    /**
     * Shared by wxLogin and aliLogin; observers tell the two apart by the type on the data, "1"
     * for wxLogin and "2" for aliLogin.
     */
    private MediatorLiveData<BaseResult<WxLoginBean>> wxObservable = new MediatorLiveData<>();
    private EMClientRepository mRepository = new EMClientRepository();

    /**
     * Attaches the repository's login LiveData as a source of loginObservable. Each call adds a
     * new source, and none is ever removed.
     */
    public void login(String userName, String password, boolean islogin) {
        loginObservable.addSource(mRepository.loginToServer(userName, password, islogin), easeUserResource -> {
            // On every emission, a success marker goes to loginSubObservable first and the
            // repository's resource is forwarded second, so observers of the sub channel are
            // notified before those of loginObservable.
            loginSubObservable.setValue(new BaseResult(true));
            loginObservable.setValue(easeUserResource);

        });
    }

    public LiveData<Resource<EaseUser>> getLoginObservable() {
        return loginObservable;

    }

    public MediatorLiveData<BaseResult> getLoginSubObservable() {
        return loginSubObservable;
    }


    /**
     * With isLogin true, a successful server login stores the token data and user info and then
     * signs in through login; with isLogin false, the server response itself is published as the
     * result.
     */
    public void loginPwd(boolean isLogin, String username, String password) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("username", username);
        hashMap.put("password", password);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class)
                .login(hashMap)
                .compose(TransformUtils.<BaseResult<LoginData>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<LoginData>>() {

                    @Override
                    public void onSuccess(BaseResult<LoginData> responseBody) throws IOException {
                        // A response without data is treated as a failure, so every failure of
                        // this flow reaches loginSubObservable through onError.
                        LoginData result = responseBody.getData();
                        if (result != null) {
                            if (isLogin) {
                                // These values are saved before login is called, so they are
                                // already stored when the repository sign-in starts.
                                SPHelper.getInstance().put("app_token", result.getAccess_token());
                                SPHelper.getInstance().put("token_type", result.getToken_type());
                                SPHelper.getInstance().put("expires_in", result.getExpires_in());
                                SPHelper.getInstance().put("user_info", new Gson().toJson(result.getUser()));
                                // Uses the password returned in the server's data, not the one
                                // passed in by the caller.
                                login(username, result.getPassword(), false);

                            } else {
                                // Success is set on the response before it is published, so
                                // observers can check the same flag that failed results carry as
                                // false.
                                responseBody.setSuccess(true);
                                loginSubObservable.setValue(responseBody);

                            }
                        } else {
                            // Reuses onError with code -1 so that missing data looks like any
                            // other failure to observers.
                            onError(-1, "登录数据为空");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Wraps the code and message in a BaseResult marked as failed; setValue
                        // requires the main thread, so this depends on the callback arriving
                        // there.
                        BaseResult result = new BaseResult(false);
                        result.setCode(code);
                        result.setMessage(msg);
                        loginSubObservable.setValue(result);
                    }

                })));
    }

    /**
     * Exchanges a phone-key token for account data, saves the returned token as app_token, and
     * then signs in through login with the returned username and password.
     */
    public void phoneKeyLogin(String token) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class)
                .phoneKeyLogin(token)
                .compose(TransformUtils.<BaseResult<PhoneKeyData>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<PhoneKeyData>>() {

                    @Override
                    public void onSuccess(BaseResult<PhoneKeyData> responseBody) throws IOException {
                        PhoneKeyData result = responseBody.getData();
                        if (result != null) {
                            SPHelper.getInstance().put("app_token", result.getToken());
                            login(result.getUsername(), result.getPassword(), false);
                        } else {
                            // Missing data takes the same path as a request error, so it ends as a
                            // failed result on loginSubObservable.
                            onError(-1, "登录数据为空");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        BaseResult result = new BaseResult(false);
                        result.setCode(code);
                        result.setMessage(msg);
                        loginSubObservable.setValue(result);
                    }

                })));

    }

    /**
     * Fetches the Alipay settings for the given domain and publishes the outcome only on
     * aliObservable, not on any login channel.
     */
    public void aliSetting(String domain) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class)
                .aliSetting(domain)
                .compose(TransformUtils.<BaseResult<AliSettingBean>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<AliSettingBean>>() {

                    @Override
                    public void onSuccess(BaseResult<AliSettingBean> responseBody) throws IOException {
                        if (responseBody.getData() != null) {
                            responseBody.setSuccess(true);
                            aliObservable.setValue(responseBody);
                        } else {
                            onError(-1, "登录数据为空");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        BaseResult result = new BaseResult(false);
                        result.setCode(code);
                        result.setMessage(msg);
                        aliObservable.setValue(result);
                    }

                })));

    }

    /**
     * Sends unionid under the key "uuid" along with openid. On success, the response is tagged
     * with type "1", its token is saved as app_token, and the response is published on
     * wxObservable.
     */
    public void wxLogin(String unionid, String openid) {
      Map<String, Object> hashMap = new HashMap<>();
      hashMap.put("uuid", unionid);
      hashMap.put("openid",openid);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class)
                .wxlogin(hashMap)
                .compose(TransformUtils.<BaseResult<WxLoginBean>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<WxLoginBean>>() {

                    @Override
                    public void onSuccess(BaseResult<WxLoginBean> responseBody) throws IOException {
                        WxLoginBean  result = responseBody.getData();
                        if (result != null) {
                            // The type tag is written into the data object, because wxObservable
                            // also carries aliLogin results.
                            result.setType("1");
                            responseBody.setData(result);
                            responseBody.setSuccess(true);
                            SPHelper.getInstance().put("app_token", result.getToken());
                            wxObservable.setValue(responseBody);
                        } else {
                            onError(-1, "登录数据为空");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        BaseResult result = new BaseResult(false);
                        result.setCode(code);
                        result.setMessage(msg);
                        wxObservable.setValue(result);
                    }

                })));
    }

    /**
     * Works the same way as wxLogin but calls the alilogin endpoint and tags the result with type
     * "2", publishing on the same wxObservable.
     */
    public void aliLogin(String unionid, String openid) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("uuid", unionid);
        hashMap.put("openid",openid);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class)
                .alilogin(hashMap)
                .compose(TransformUtils.<BaseResult<WxLoginBean>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<WxLoginBean>>() {

                    @Override
                    public void onSuccess(BaseResult<WxLoginBean> responseBody) throws IOException {
                        WxLoginBean  result = responseBody.getData();
                        if (result != null) {
                            result.setType("2");
                            responseBody.setData(result);
                            responseBody.setSuccess(true);
                            // The token is stored before the value is published, so an observer
                            // that reacts at once can already read app_token.
                            SPHelper.getInstance().put("app_token", result.getToken());
                            wxObservable.setValue(responseBody);
                        } else {
                            onError(-1, "登录数据为空");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        BaseResult result = new BaseResult(false);
                        result.setCode(code);
                        result.setMessage(msg);
                        wxObservable.setValue(result);
                    }

                })));

    }

    /**
     * Unsubscribes all pending requests, so no callback calls setValue after the ViewModel is
     * gone; clear leaves the container usable.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        mCompositeSubscription.clear();
    }
}
