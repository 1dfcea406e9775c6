/*
 * Sends user-center, Alipay-setting, WeChat login, Alipay login and account-binding requests, and
 * passes each result to the attached UserManagerBillView. Each method gets the ApiInterface
 * service from RetrofitManager, applies TransformUtils.defaultSchedulers, and subscribes a
 * DefaultHttpSubscriber wrapping a RequestCallBack. It then adds that subscription to
 * mCompositeSubscription, which BasePresenter provides. A non-null payload goes to the matching
 * view callback, while a null payload is sent to the callback's own onError with code -1. Errors
 * reach mvpView.onError with a toast for non-empty messages, except in userbinding, which reports
 * only to onBindError.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.AliSettingBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBean
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean
import com.drasadex.group.mall.ui.net.ApiInterface

class UserManagerBillPresenter : BasePresenter<UserManagerBillView>() {

    /**
     * 个人中心
     */
    fun userMe(){
        // The subscription is held in the presenter's shared composite alongside every other
        // request started here, not kept by the caller.
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface::class.java)
                        .userMe()
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(DefaultHttpSubscriber(
                                object : RequestCallBack<BaseResult<UserMeBean>>{
                                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                                        // Inside apply, this is the unwrapped UserMeBean, so the
                                        // view receives the payload rather than the BaseResult; a
                                        // null payload falls to the elvis branch.
                                        data.data?.apply {
                                            mvpView.onSuccess(this)
                                        }?:let {
                                            // Routing through this callback's own onError makes an
                                            // empty payload look like a failure: the view gets
                                            // onError(-1, "个人数据为空") and, since the message is
                                            // non-empty, a toast is shown.
                                            onError(-1,"个人数据为空")
                                        }
                                    }

                                    override fun onError(code: Int, errorMsg: String) {
                                        mvpView.onError(code, errorMsg)
                                        // An empty message only skips the toast; the view has
                                        // already been told through onError above.
                                        if (!TextUtils.isEmpty(errorMsg)){
                                            ToastUtils.showToast(errorMsg)
                                        }
                                    }

                                }
                        )))
    }

    /**
     * 阿里配置
     */
    fun aliSetting(username: String?) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance()
                .getApiService(ApiInterface::class.java)
                .aliSetting(username)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(
                    object : RequestCallBack<BaseResult<AliSettingBean>> {
                        override fun onSuccess(data: BaseResult<AliSettingBean>) {
                            data.data?.apply {
                                // Here data still names the BaseResult parameter, because
                                // AliSettingBean has no data property to shadow it; the flag is
                                // set before the view is notified.
                                data.isSuccess = true
                                mvpView.onAliSuccess(this)
                            } ?: let {
                                onError(-1, "数据为空")
                            }
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            mvpView.onError(code, errorMsg)
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }
                    }
                ))
        )
    }

    /**
     * 微信登录
     */
    fun wxLogin(uuid: String,openid: String){
        // A fresh map is built per call, and its uuid and openid entries are what wxlogin
        // receives.
        val map = HashMap<String, Any>()
        map["uuid"] = uuid
        map["openid"] = openid
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface::class.java)
                        .wxlogin(map)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(DefaultHttpSubscriber(
                                object : RequestCallBack<BaseResult<WxLoginBean>>{
                                    override fun onSuccess(data: BaseResult<WxLoginBean>) {
                                        data.data?.apply {

                                            // "1" tags this as the WeChat login for the shared
                                            // onLoginSuccess callback; aliLogin sends "2" with the
                                            // same bean type.
                                            mvpView.onLoginSuccess("1", this)
                                            // This assignment runs only after onLoginSuccess
                                            // returns, whereas aliSetting sets its flag before
                                            // calling the view.
                                            data.isSuccess = true
                                        }?:let {
                                            onError(-1,"登录数据为空")
                                        }
                                    }

                                    override fun onError(code: Int, errorMsg: String) {
                                        mvpView.onError(code, errorMsg)
                                        if (!TextUtils.isEmpty(errorMsg)){
                                            ToastUtils.showToast(errorMsg)
                                        }
                                    }

                                }
                        )))
    }


    /**
     * 支付宝登录
     */
    fun aliLogin(uuid: String,openid: String){
        val map = HashMap<String, Any>()
        map["uuid"] = uuid
        map["openid"] = openid
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface::class.java)
                        .alilogin(map)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(DefaultHttpSubscriber(
                                object : RequestCallBack<BaseResult<WxLoginBean>>{
                                    override fun onSuccess(data: BaseResult<WxLoginBean>) {
                                        data.data?.apply {
                                            mvpView.onLoginSuccess("2", this)
                                            data.isSuccess = true
                                        }?:let {
                                            onError(-1,"数据为空")
                                        }
                                    }

                                    override fun onError(code: Int, errorMsg: String) {
                                        mvpView.onError(code, errorMsg)
                                        if (!TextUtils.isEmpty(errorMsg)){
                                            ToastUtils.showToast(errorMsg)
                                        }
                                    }

                                }
                        )))
    }

    /**
     * 微信、支付宝绑定
     */
    fun userbinding(type: String,phone: String,uuid: String,openid: String){
        // The value type is Any?, although all four arguments are non-null Strings.
        val map = HashMap<String, Any?>()
        map["phone"] = phone
        map["type"] = type
        map["uuid"] = uuid
        map["openid"] = openid
        // Writing "type" a second time replaces the same key with the same value, so the map ends
        // with four entries: phone, type, uuid and openid.
        map["type"] = type
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface::class.java)
                        .userbinding(map)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(DefaultHttpSubscriber(
                                object : RequestCallBack<BaseResult<WxLoginBindBean>>{
                                    override fun onSuccess(data: BaseResult<WxLoginBindBean>) {
                                        data.data?.apply {
                                            mvpView.onBindSuccess(this)
                                        }?:let {
                                            onError(-1,"数据为空")
                                        }
                                    }

                                    // Binding failures, including the -1 "数据为空" case for a null
                                    // payload, go only to onBindError; no toast is shown and
                                    // mvpView.onError is not called.
                                    override fun onError(code: Int, errorMsg: String) {
                                        mvpView.onBindError(code, errorMsg)

                                    }

                                }
                        )))
    }

}
