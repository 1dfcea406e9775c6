/*
 * Handles phone-based requests for a RegisterAndPwdView: requesting an SMS code, the cryptogram
 * call, and binding an account by phone and code with uuid and openid. Each method fires one
 * independent request tracked in mCompositeSubscription. Each maps its outcome to a different pair
 * of view callbacks, so the view tells the requests apart by which callback fires.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean
import com.drasadex.group.mall.ui.net.ApiInterface

import java.io.IOException
import java.util.HashMap

class RegisterAndPwdPresenter : BasePresenter<RegisterAndPwdView>() {
    //获取短信
    fun sms(phone:String) {
        // Success goes to onSuccess and failure to onError, with the failure code replaced by 0.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .sms(phone)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                @Throws(IOException::class)
                override fun onSuccess(data: BaseResult<Any>) {
                    mvpView.onSuccess()
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }
            })))
    }

    fun cryptogram(phone:String) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .cryptogram(phone)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                @Throws(IOException::class)
                override fun onSuccess(data: BaseResult<Any>) {
                    // cryptogram reports through the no-argument onBindSuccess and keeps the
                    // received code in onBindError, sharing that error callback with userbinding.
                    mvpView.onBindSuccess()
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onBindError(code, errorMsg)
                }
            })))
    }

    fun userbinding(type:String, phone:String,code:String,password:String,password_confirmation:String,uuid:String,openid:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["phone"] = phone
        map["code"] = code
        map["type"] = type
        map["uuid"] = uuid
        map["openid"] = openid
        map["type"] = type
        // The password fields are optional: an empty value omits the key rather than sending an
        // empty string.
        if(!TextUtils.isEmpty(password)){
            map["password"] = password
        }
        if(!TextUtils.isEmpty(password_confirmation)){
            map["password_confirmation"] = password_confirmation
        }
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .userbinding(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<WxLoginBindBean>> {
                @Throws(IOException::class)
                override fun onSuccess(data: BaseResult<WxLoginBindBean>) {
                    // Only a non-null data payload reaches onBindSuccess. Otherwise this
                    // callback's own onError runs with -1 and a fixed message and forwards to
                    // onBindError, so the view sees an empty body as a bind failure.
                    data.data?.let { mvpView.onBindSuccess(it) }?:let {
                        onError(-1,"数据为空")
                    }
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onBindError(code, errorMsg)
                }
            })))
    }

}
