/*
 * Sends phone-and-code account requests for a RegisterAndVerifyView: registration, password
 * change, and binding with uuid and openid. registered and changepassword send the same four
 * fields to different endpoints and differ only in the success callback, onSuccess versus
 * onRegisterSuccess. Both report failures to onError with code 0. userbinding reports to
 * onBindSuccess and onBindError and keeps the received code.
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

class RegisterAndVerifyPresenter : BasePresenter<RegisterAndVerifyView>() {
    fun registered(phone:String,code:String,password:String,password_confirmation:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["phone"] = phone
        map["code"] = code
        // All four fields are always sent, even when empty, unlike userbinding below, which drops
        // empty password fields.
        map["password"] = password
        map["password_confirmation"] = password_confirmation
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .registered(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                @Throws(IOException::class)
                override fun onSuccess(data: BaseResult<Any>) {
                    // The response body is ignored, and success only notifies the view.
                    mvpView.onSuccess()
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }
            })))
    }

    fun changepassword(phone:String,code:String,password:String,password_confirmation:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["phone"] = phone
        map["code"] = code
        map["password"] = password
        map["password_confirmation"] = password_confirmation
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .changepassword(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                @Throws(IOException::class)
                override fun onSuccess(data: BaseResult<Any>) {
                    // A password change is signalled through onRegisterSuccess rather than
                    // onSuccess, so the view can tell it apart from registration.
                    mvpView.onRegisterSuccess()
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }
            })))
    }

    fun userbinding(type:String, phone:String,code:String,password:String,password_confirmation:String,uuid:String,openid:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["type"] = type
        map["uuid"] = uuid
        map["openid"] = openid
        map["phone"] = phone
        map["code"] = code
        // An empty password or confirmation leaves its key out of the map. For example, binding
        // with password "" sends only type, uuid, openid, phone and code.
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
                    // A null data field becomes a call to this callback's onError with -1 and a
                    // fixed message, so the view gets onBindError instead of onBindSuccess with
                    // nothing.
                    data.data?.let { mvpView.onBindSuccess(it) }?:let {
                        onError(-1,"数据为空")
                    }
                }
                override fun onError(code: Int, errorMsg: String) {
                    // Unlike the other two methods, the server's code is passed on unchanged.
                    mvpView.onBindError(code, errorMsg)
                }
            })))
    }

}
