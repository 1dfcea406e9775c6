/*
 * Drives a screen about returned packets in a group through two independent requests to
 * ApiInterface. returnedPacketList loads a paged TuiRedItem list and reports it to
 * onRedMemberSuccess with the total. grouppacketone sends one action for a single order and only
 * signals completion through onRedLeadMemberSuccess. Both add their subscriptions to
 * mCompositeSubscription, and both route failures to onError with code 0.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.NotRedView
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem
import com.drasadex.group.mall.ui.net.ApiInterface

import java.util.HashMap

class NotRedPresenter : BasePresenter<NotRedView>() {
    fun returnedPacketList(group_id:String, page:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["group_id"] = group_id
        // Page size is fixed at 20, and page is sent as the caller's string.
        map["limit"] = 20
        map["page"] = page
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .returnedPacketList(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<TuiRedItem>>?> {
                override fun onSuccess(data: BaseResult<PageLimitBean<TuiRedItem>>?) {
                    // Splits the PageLimitBean into its total and its row list for the view.
                    mvpView.onRedMemberSuccess(data?.data?.total!!,data.data?.data)
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }
            })))
    }


    fun grouppacketone(group_id:String, packet_type:String,order_sn:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["group_id"] = group_id
        map["packet_type"] = packet_type
        // The single record is identified by order_sn together with the group and packet_type.
        map["order_sn"] = order_sn
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .grouppacketone(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>?> {
                override fun onSuccess(data: BaseResult<Any>?) {
                    // The response body is ignored, so the view is only told that the call
                    // succeeded.
                    mvpView.onRedLeadMemberSuccess()
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }
            })))
    }

}
