/*
 * Starts a recharge and pays for it through three separate requests. rechargeOrder sends a price
 * and type, while wxPay and aliPay each request payment data for an order_sn. Each request is
 * subscribed with a DefaultHttpSubscriber, added to mCompositeSubscription and reported to the
 * RechargeView in mvpView. On success the response's data field goes straight to the view without
 * a null check. On failure the view's onError is called first, and then the message is toasted
 * when non-empty, so an error is shown even if the view does nothing with it.
 */
package com.drasadex.group.mall.ui.mvp.packet

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.RechargeOrderSign
import com.drasadex.group.mall.ui.net.ApiInterface

class RechargePresenter : BasePresenter<RechargeView>() {

    fun rechargeOrder(price: String,type: String){
        // price and type both go in as strings, unchanged from the caller.
        val map = mutableMapOf<String, Any>()
        map["price"] = price
        map["type"] = type
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).rechargeorder(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<RechargeOrderSign>> {
                        override fun onSuccess(data: BaseResult<RechargeOrderSign>) {
                            // data.data is forwarded as it is; no null check is made before
                            // rechargeSuccess.
                            mvpView.rechargeSuccess(data.data)
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            mvpView.onError(code, errorMsg)
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }
                    })
                )
        )
    }

    fun wxPay(order_sn: String) {
        val map = mutableMapOf<String, Any>()
        map["order_sn"] = order_sn
        // order_type is always the string "5" for wxPay, and aliPay sends the same value.
        map["order_type"] = "5"

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).wxPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<WxPayBean>> {
                        override fun onSuccess(data: BaseResult<WxPayBean>) {
                            mvpView.payOrderSuccess(data.data)
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            mvpView.onError(code, errorMsg)
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }
                    })
                )
        )
    }

    /**
     * Same request shape as wxPay, but the success data is a String rather than a WxPayBean and
     * goes to alipayOrderSuccess.
     */
    fun aliPay(order_sn:String){
        val map = mutableMapOf<String, Any>()
        map["order_sn"] = order_sn
        map["order_type"] = "5"
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).aliPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<String>> {
                        override fun onSuccess(data: BaseResult<String>) {
                            mvpView.alipayOrderSuccess(data.data)
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            mvpView.onError(code, errorMsg)
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }
                    })
                )
        )
    }
}
