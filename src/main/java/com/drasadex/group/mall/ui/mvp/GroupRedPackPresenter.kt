/*
 * Loads the current user, creates a packet in a group, and pays orders by balance, WeChat or
 * Alipay, reporting to a GroupRedPackView. Each request builds a parameter map, calls ApiInterface
 * through RetrofitManager, switches threads with TransformUtils.defaultSchedulers and keeps the
 * subscription in mCompositeSubscription. Error handling differs by method. userMe only notifies
 * the view, while packetgrant and balancePay only show a toast. wxPay and aliPay do both.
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

class GroupRedPackPresenter : BasePresenter<GroupRedPackView>() {
    fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<UserMeBean>>(object :
                    RequestCallBack<BaseResult<UserMeBean>> {
                    // Empty data is sent through this callback's onError, so the view gets
                    // onError(-1, message) and onSuccess is not called.
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        val userMeBean = data.data
                        if (userMeBean != null) {
                            mvpView.onSuccess(userMeBean)
                        } else {
                            onError(-1, "个人数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }
                }) {

                })
        )
    }

    /**
     * Creates a packet. For type "1" the count is forced to the integer 1 whatever number holds:
     * type "1" with number "5" still sends 1. Other types send number as the given string.
     * username is added only when non-empty, while price, group_id and title are always sent.
     */
    fun packetgrant(
        number: String,
        group_id: String,
        username: String,
        type: String,
        price: String,
        title: String
    ) {
        val map = HashMap<String, Any>()
        if (type == "1") {
            map["number"] = 1
        } else {
            map["number"] = number
        }
        map["type"] = type
        if (!TextUtils.isEmpty(username)) {
            map["username"] = username
        }
        map["price"] = price
        map["group_id"] = group_id
        map["title"] = title
        mCompositeSubscription.add(
        RetrofitManager.getInstance().getApiService(ApiInterface::class.java).packetgrant(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(object : DefaultHttpSubscriber<BaseResult<String>>(object :
            RequestCallBack<BaseResult<String>> {
            override fun onSuccess(data: BaseResult<String>) {
                val result = data.data
                if (result != null) {
                    mvpView.ongrantSuccess(result)
                } else {
                    // Missing data goes to onError below, which only shows a toast.
                    onError(-1, "个人数据为空")
                }
            }

            // Failures are not passed to the view, so no view callback runs when this request
            // fails. A non-empty message is shown as a toast.
            override fun onError(code: Int, errorMsg: String) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(errorMsg)
                }
            }
        }) {

        })
        )
    }

    /**
     * Pays order_sn from the balance using the password. type and order_type are sent as the
     * integers 1 and 3, whereas wxPay and aliPay send order_type as the string "3".
     */
    fun balancePay(order_sn: String, password: String) {
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn //订单sn
        map["type"] = 1
        map["password"] = password
        map["order_type"] = 3
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).balancePay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object :
                    RequestCallBack<BaseResult<Any>> {
                    // The response body is ignored, and the view gets back the order_sn it asked
                    // to pay. On error, below, the only result is a toast.
                    override fun onSuccess(data: BaseResult<Any>) {

                        return mvpView.balancePaySuccess(order_sn)

                    }

                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {

                })
        )

    }

    fun wxPay(order_sn: String) {
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn //订单sn
        map["order_type"] = "3"
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).wxPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<WxPayBean>>(object :
                    RequestCallBack<BaseResult<WxPayBean>> {
                    // data.data may be null and is passed on as is; payOrderSuccess accepts a
                    // nullable WxPayBean.
                    override fun onSuccess(data: BaseResult<WxPayBean>) {

                        mvpView.payOrderSuccess(data.data)
                    }

                    // The view is notified first. If the message is non-empty, a toast is shown as
                    // well.
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {

                })
        )

    }


    fun aliPay(order_sn: String) {
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn //订单sn
        map["order_type"] = "3"
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).aliPay(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<String>>(object :
                    RequestCallBack<BaseResult<String>> {
                    override fun onSuccess(data: BaseResult<String>) {
                        // The string from data.data, which may be null, goes to alipayOrderSuccess
                        // unchanged.
                        mvpView.alipayOrderSuccess(data.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {

                })
        )
    }
}
