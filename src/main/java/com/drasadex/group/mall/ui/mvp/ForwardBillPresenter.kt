/*
 * Backs a transfer-and-pay screen: userMe loads the current user, packetgrant submits a transfer
 * of a price to a username, and balancePay, wxPay and aliPay settle an order named by order_sn.
 * Every call goes to ApiInterface, is kept in mCompositeSubscription and answers through
 * ForwardBillView. Error handling differs by call: userMe only notifies the view, packetgrant and
 * balancePay only show a toast, and wxPay and aliPay do both.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.net.ApiInterface

class ForwardBillPresenter : BasePresenter<ForwardBillView>() {

    /**
     * A null data field becomes an error with code -1 through this callback's own onError. The
     * view therefore sees it in onError and never gets onSuccess with null.
     */
    fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .userMe()
                .compose(TransformUtils.defaultSchedulers<BaseResult<UserMeBean>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<UserMeBean>>(object : RequestCallBack<BaseResult<UserMeBean>> {
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        var userMe= data.data
                        if (userMe!=null){
                            mvpView.onSuccess(userMe)
                        }else{
                            onError(-1,"个人数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }
                }) {})
        )
    }

    /**
     * Posts to the transfersubmit endpoint with both values as strings; price is not parsed or
     * range-checked here.
     */
    fun packetgrant(username: String, price: String) {
        var map = mutableMapOf<String, Any>()
            map["username"] = username
            map["price"] = price
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .transfersubmit(map)
                .compose(TransformUtils.defaultSchedulers<BaseResult<String>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<String>>(object : RequestCallBack<BaseResult<String>> {
                    override fun onSuccess(data: BaseResult<String>) {
                        var result= data.data
                        if (result!=null){
                            mvpView.ongrantSuccess(result)
                        }else{
                            // A null result becomes a local -1 error, and that handler only shows
                            // the message as a toast, so the view gets no callback in this case.
                            onError(-1,"个人数据为空")
                        }
                    }

                    // Failures never reach ForwardBillView, so a screen waiting for a callback
                    // after a failed transfer will not get one. An empty message shows nothing at
                    // all.
                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {})
        )
    }
    //余额支付
    fun balancePay(order_sn: String, password: String) {
        // The fixed fields are type 1 and order_type 4, both sent as Int, while wxPay and aliPay
        // send order_type as the string "4".
        var map = mutableMapOf<String, Any>()
        map["order_sn"] = order_sn
        map["type"] = 1
        map["password"] = password
        map["order_type"] = 4
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .balancePay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // The response body is ignored; the view gets back the same order_sn it
                        // passed in.
                        mvpView.balancePaySuccess(order_sn)
                    }

                    // As with packetgrant, a failed balance payment only toasts a non-empty
                    // message and leaves the view uncalled.
                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {})
        )
    }
    /**
     * 微信支付
     */
    fun wxPay(order_sn: String) {
        // Only order_sn and order_type are sent. The returned WxPayBean is passed on even when
        // null, which is why payOrderSuccess takes a nullable value.
        var map = mutableMapOf<String, Any>()
        map["order_sn"] = order_sn
        map["order_type"] = "4"
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .wxPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<WxPayBean>>(object : RequestCallBack<BaseResult<WxPayBean>> {
                    override fun onSuccess(data: BaseResult<WxPayBean>) {
                        val payBean = data.data
                        mvpView.payOrderSuccess(payBean)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // The view is told before the toast is shown, so the screen and the user
                        // both get the same message.
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {})
        )
    }

    /**
     * Sends the same request shape as wxPay, but the response is a string handed to
     * alipayOrderSuccess unchecked, so it may be null.
     */
    fun aliPay(order_sn: String) {
        var map = mutableMapOf<String, Any>()
        map["order_sn"] = order_sn
        map["order_type"] = "4"
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .aliPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<String>>(object : RequestCallBack<BaseResult<String>> {
                    override fun onSuccess(data: BaseResult<String>) {
                        val payInfo = data.data
                        mvpView.alipayOrderSuccess(payInfo)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {})
        )
    }



}
