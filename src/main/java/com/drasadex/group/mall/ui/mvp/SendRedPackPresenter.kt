/*
 * Backs the screen that sends a red packet to one member and pays for it. Each method builds its
 * parameters, sends one ApiInterface request through TransformUtils.defaultSchedulers(), and adds
 * the subscription to mCompositeSubscription. userMe loads the current user, and packetgrant
 * submits the packet and hands the server's string to ongrantSuccess. balancePay, wxPay and aliPay
 * each settle an order_sn and report to the SendRedPackView. Error handling differs per method:
 * some forward to the view, some only toast, and some do both.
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

class SendRedPackPresenter : BasePresenter<SendRedPackView>() {

    /**
     * Fetches the current user's profile; a response whose data is null is treated as a failure
     * rather than passed on as an empty profile.
     */
    fun userMe() {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<UserMeBean>> {
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        data.data?.let {
                            mvpView.onSuccess(it)
                        } ?: let {
                            onError(-1, "个人数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }

                }))
        )
    }

    fun packetgrant(member_id: String, price: String, title: String) {
        // Number is fixed at 1 and member_id goes under the username key, so each call addresses
        // exactly one recipient with the given price and title.
        val map = HashMap<String, Any>()
        map["number"] = 1
        map["type"] = 3
        map["price"] = price
        map["username"] = member_id
        map["title"] = title
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .packetgrant(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<String>> {
                    override fun onSuccess(data: BaseResult<String>) {
                        data.data?.let {
                            mvpView.ongrantSuccess(it)
                        } ?: let {
                            onError(-1, "个人数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }

                }))
        )
    }

    /**
     * Pays order_sn from the balance with the given password; the response body is ignored and the
     * view gets back the same order_sn.
     */
    fun balancePay(order_sn: String, password: String) {
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn
        map["type"] = 1
        map["password"] = password
        map["order_type"] = 3
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .balancePay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.balancePaySuccess(order_sn)
                    }

                    // A failed balance payment is reported only through a toast, and only when the
                    // server supplied a message.
                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }

                }))
        )
    }

    /**
     * Requests WeChat Pay parameters for order_sn; data.data is forwarded without a check, so
     * payOrderSuccess may receive null.
     */
    fun wxPay(order_sn: String) {
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn
        map["order_type"] = "3"
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .wxPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<WxPayBean>> {
                    override fun onSuccess(data: BaseResult<WxPayBean>) {
                        mvpView.payOrderSuccess(data.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }

                }))
        )
    }

    fun aliPay(order_sn: String) {
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn
        map["order_type"] = "3"
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .aliPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<String>> {
                    override fun onSuccess(data: BaseResult<String>) {
                        // Same request shape as wxPay but for Alipay; the nullable string payload
                        // is handed to alipayOrderSuccess unchecked.
                        mvpView.alipayOrderSuccess(data.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }

                }))
        )
    }

}
