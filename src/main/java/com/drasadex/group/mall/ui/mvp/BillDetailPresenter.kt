/*
 * Handles one bill or transfer entry: loading its details, accepting a transfer and returning a
 * transfer. Each method sends the order_sn and username as a map to its ApiInterface endpoint with
 * the default schedulers and adds the subscription to mCompositeSubscription. Results go to
 * BillDetailView, and all three methods pass the server's error code through unchanged. Presumably
 * the caller reloads the details after an accept or return; nothing here does that.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.BillDetailBean
import com.drasadex.group.mall.ui.net.ApiInterface

class BillDetailPresenter : BasePresenter<BillDetailView>() {
    //红包详情
    fun billDetail(order_sn: String, username: String) {
        // Both keys go into one map, and the success callback takes a nullable BaseResult, so a
        // missing body is not treated as an error.
        val map = HashMap<String, Any>()
        map["order_sn"] = order_sn
        map["username"] = username
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).billDetail(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<BillDetailBean>> {
                    override fun onSuccess(data: BaseResult<BillDetailBean>?) {
                        // data?.data gives null when the body or its data is missing, and that
                        // null is passed to the view, which must be ready for it.
                        mvpView.onRedDetailSuccess(data?.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }


                })))
    }


    //转账接收
    fun getTransfer(username: String, order_sn: String) {
        // Sends the same two keys as billDetail; the reply's data is ignored and success means
        // only that the accept request went through.
        val map = HashMap<String, Any>()
        map["username"] = username
        map["order_sn"] = order_sn
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).getTransfer(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>?) {
                        mvpView.onRedReceiveSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }


                })))
    }


    //转账退回
    fun returnedTransfer(username: String, order_sn: String) {
        // Sends the same two keys as getTransfer, to the return endpoint, and calls
        // onRedReturedSuccess for any successful reply.
        val map = HashMap<String, Any>()
        map["username"] = username
        map["order_sn"] = order_sn
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).returnedTransfer(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>?) {
                        mvpView.onRedReturedSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }


                })))
    }
}
