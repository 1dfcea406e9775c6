/*
 * Lists a group's red packets page by page from the unreceivedpacket endpoint and sends a single
 * packet to the returnedpacket endpoint. returnedPacketList hands the total and the current page
 * of TuiRedItem to onRedMemberSuccess. returnedpacket posts group_id and packet_id and on success
 * passes the caller's item to onRedMemberNotSuccess. Load failures report code 0 and
 * returnedpacket failures report code 1.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.TuiRedView
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem
import com.drasadex.group.mall.ui.net.ApiInterface

/**
 * 查看未领取红包的成员
 * */
class TuiRedPresenter : BasePresenter<TuiRedView>() {

    fun returnedPacketList(group_id: String, page: String) {
        // Limit is fixed at 20 and page is passed through as the caller's string, so the view
        // keeps the page counter.
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["limit"] = 20
        map["page"] = page
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .unreceivedpacket(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<TuiRedItem>>> {

                    override fun onSuccess(data: BaseResult<PageLimitBean<TuiRedItem>>?) {
                        // total goes to the view together with just this page's TuiRedItem list,
                        // which is nullable.
                        mvpView.onRedMemberSuccess(data?.data?.total!!, data.data?.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                }))
        )
    }

    /**
     * item is not sent; it is only passed back to the view on success so it
     * can update that row.
     */
    fun returnedpacket(item: TuiRedItem, group_id: String, packet_id: String) {
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["packet_id"] = packet_id
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .returnedpacket(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {

                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onRedMemberNotSuccess(item)
                    }

                    // Code 1 separates a failed returnedpacket request from a failed page load,
                    // which uses 0.
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(1, errorMsg)
                    }
                }))
        )
    }

}
