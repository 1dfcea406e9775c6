/*
 * Drives a password-reset screen: sms asks the server to send a code to a phone number, and
 * changepassword submits the phone, that code and the new password twice. Each request comes from
 * the ApiInterface service and is added to mCompositeSubscription from BasePresenter. Results go
 * back only through BillPwdView callbacks.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.net.ApiInterface

class BillPwdPresenter : BasePresenter<BillPwdView>() {

    /**
     * Success passes no payload to the view. Any error reaches onError with code 0 instead of the
     * server's code, so the view cannot tell sms failures apart by code.
     */
    fun sms(phone: String) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .sms(phone)
                .compose(TransformUtils.defaultSchedulers<BaseResult<Any>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onCodeSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                }) {})
        )
    }

    /**
     * All four fields go into one map as given. Nothing here checks that password and
     * password_confirmation match or that code is non-empty; the server decides.
     */
    fun changepassword(phone: String, code:String,password:String, password_confirmation:String) {
        var map = mutableMapOf<String, Any>()
            map["phone"] = phone
            map["code"] = code
            map["password"] = password
            map["password_confirmation"] = password_confirmation

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .changepassword(map)
                .compose(TransformUtils.defaultSchedulers<BaseResult<Any>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // A password change reports success through onRegisterSuccess, and unlike
                        // sms its errors keep the server's code.
                        mvpView.onRegisterSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }
                }) {})
        )
    }


}
