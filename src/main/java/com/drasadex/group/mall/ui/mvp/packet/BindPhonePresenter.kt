/*
 * Sends SMS codes and submits either Alipay or WeChat account details together with the phone and
 * code, reporting results to BindPhoneView. The requests share one pattern: build a Retrofit call
 * from ApiInterface, switch schedulers with TransformUtils.defaultSchedulers, and keep the
 * subscription in mCompositeSubscription. Both binding methods report success through the same
 * BindAli callback, so the view cannot tell which account type was bound.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.net.ApiInterface

class BindPhonePresenter : BasePresenter<BindPhoneView>() {
    /**
     * Calls onCodeSuccess for any successful reply. Errors are forwarded with code 0, whatever
     * code the server gave.
     */
    fun sms( phone:String){
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
            .sms( phone)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                override fun onSuccess(data: BaseResult<Any>) {
                    mvpView.onCodeSuccess()
                }

                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }

            }))
        )
    }



    /**
     * Sends the phone, code and Alipay account name and username as one form map to the bindalipay
     * endpoint.
     */
    fun bindalipay(
        phone:String,
        code:String,
        alipay_username:String,
        alipay_name:String) { val
            map = HashMap<String, Any>()
        map.put("phone", phone)
        map.put("code", code)
        map.put("alipay_username", alipay_username)
        map.put("alipay_name", alipay_name)
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
            .bindalipay(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>>{
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(code,errorMsg)
                }

                override fun onSuccess(data: BaseResult<Any>) {
                    val data = data.data
                    // Success requires a non-null data field; an empty one is turned into an error
                    // with code 0.
                    if (data != null) {
                        mvpView.BindAli()
                    } else {
                        onError(0, "提现出错")
                    }
                }

            }))
        )
    }

    /**
     * Sends the phone, code and WeChat name and number to the wechatpay endpoint, built the same
     * way as the Alipay request.
     */
    fun wxcrashpay(
        phone:String,
        code:String,
        wx_number:String,
        wx_name:String) { val
            map = HashMap<String, Any>()
        map.put("phone", phone)
        map.put("code", code)
        map.put("wx_name", wx_name)
        map.put("wx_number", wx_number)
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
            .wechatpay(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>>{
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(code,errorMsg)
                }

                override fun onSuccess(data: BaseResult<Any>) {
                    val data = data.data
                    // Reuses BindAli for a WeChat success, so the view takes the same path for
                    // both account types.
                    if (data != null) {
                        mvpView.BindAli()
                    } else {
                        onError(0, "提现出错")
                    }
                }

            }))
        )
    }
}
