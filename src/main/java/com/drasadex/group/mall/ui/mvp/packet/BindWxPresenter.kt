/*
 * Drives a bind screen through four separate network calls on the ApiInterface service. Each call
 * is passed through TransformUtils.defaultSchedulers(), subscribed with a DefaultHttpSubscriber,
 * added to mCompositeSubscription and reported to the BindWxView in mvpView. Where a response
 * comes back with a null body, the success callback calls its own onError, so bad data and request
 * failures reach the view through the same method. userMe is the exception: its failures only show
 * a toast and never reach the view. The calls share no state and need no fixed order.
 */
package com.drasadex.group.mall.ui.mvp.packet

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.CrashVeryBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.net.ApiInterface

class BindWxPresenter : BasePresenter<BindWxView>() {

    fun sms(phone: String) {
        // sms sends the phone number unchanged, and a successful response only triggers
        // onCodeSuccess; the response body is never read.
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).sms(phone)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>>{
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onCodeSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // The view gets 0 as the code for every failure of this request, whatever
                        // code the callback received; only errorMsg carries the detail.
                        mvpView.onError(0, errorMsg)
                    }

                })))
    }


    fun wechatpay(phone:String,code:String,wx_number:String,wx_name:String)
    {
        // All four keys are always sent, even when a value is an empty string, and wechatpay
        // receives the map as its request arguments.
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        map["code"] = code
        map["wx_name"]=wx_name;
        map["wx_number"]=wx_number;

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).wechatpay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>>{
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }

                    override fun onSuccess(data: BaseResult<Any>) {
                        // A response whose data field is null counts as a failure: onError(0,
                        // fixed message) forwards it to mvpView.onError, so BindAli is called only
                        // when the body carries data.
                        if (data.data != null) {
                            mvpView.BindAli()
                        } else {
                            onError(0, "提现出错");
                        }
                    }
                }
                    )
                )
        )
    }



    fun withdrawVery()
    {

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).withdrawVery()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<CrashVeryBean>>{
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onWithdrawVeryError(code, errorMsg)
                    }

                    override fun onSuccess(data: BaseResult<CrashVeryBean>?) {
                        // There are three outcomes. Data present with a non-empty wx_number calls
                        // onWithdrawVerySuccess. Data present with a null or empty wx_number
                        // (TextUtils.isEmpty treats null as empty) reaches onWithdrawVeryError
                        // with code 500 and one fixed message. A null result or a null data field
                        // reaches it with code 500 and another message.
                        if (data?.data != null)
                        {
                            if (!TextUtils.isEmpty( data?.data!!.wx_number))
                            {
                                mvpView.onWithdrawVerySuccess()
                            }else{
                                onError(500, "未绑定")
                            }
                        }else{
                            onError(500, "账号验证失败")
                        }


                    }

                })
                )
        )
    }

    fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<UserMeBean>> {
                    // A non-null bean goes to onPwdBindSuccess, and a null one is turned into
                    // onError(-1, fixed message).
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        val bean = data.data
                        if (bean != null) {
                            mvpView.onPwdBindSuccess(bean)
                        } else {
                            onError(-1, "个人数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // Failures, including the null-bean case above, never reach the view; the
                        // message is toasted only when non-empty, so a failure with an empty
                        // message is silent.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }))
        )
    }

}
