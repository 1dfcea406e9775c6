/*
 * Sets the payment password with two requests: sms asks for a verification code for a phone
 * number, and settingPayPwd submits that phone, the code and the new password twice. Both report
 * to a SettingPayPwdView, where onCodeSuccess and onSuccess tell the two steps apart.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.net.ApiInterface

class SettingPayPwdPresenter : BasePresenter<SettingPayPwdView>() {

    fun sms(phone: String) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .sms(phone)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {

                    // Only the fact of success is used; the response body is ignored.
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onCodeSuccess()
                    }

                    // The server's error code is dropped; the view always receives 0 with the
                    // message.
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                }))
        )
    }

    fun settingPayPwd(phone: String, code: String, password: String, password_confirmation: String) {
        // The two passwords are not compared here; both are sent exactly as given.
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["code"] = code
        map["password"] = password
        map["password_confirmation"] = password_confirmation
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .settingPayPwd(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {

                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // As with sms, the server's code is replaced by 0, so the view cannot tell
                        // the two requests' failures apart by code.
                        mvpView.onError(0, errorMsg)
                    }
                }))
        )
    }

}
