/*
 * Backs a group-member screen with two paged member lists and an action that posts a status for
 * given usernames. groupLogList and forbidPacketList each fetch 20 MemberData per page and pass
 * the response's total with that page to the TuiGroupView. groupLogList reports through onSuccess
 * and forbidPacketList through onRedMemberSuccess. List failures reach the view with code 0 and
 * forbidpacket failures with code 1.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.TuiGroupView
import com.drasadex.group.mall.ui.mvp.bean.MemberData
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.net.ApiInterface

/**
 * 查看未领取红包的成员
 * */
class TuiGroupPresenter : BasePresenter<TuiGroupView>() {

    fun groupLogList(group_id: String, page: String) {
        // Limit is fixed at 20, so a total of 45 spans three pages of 20, 20 and 5 members.
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["status"] = -1
        map["limit"] = 20
        map["page"] = page
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .groupLogList(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<MemberData>>> {

                    override fun onSuccess(data: BaseResult<PageLimitBean<MemberData>>?) {
                        // The view gets the overall total alongside only the current page's items,
                        // which may be null.
                        mvpView.onSuccess(data?.data?.total!!, data.data?.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                }))
        )
    }

    /**
     * 获取禁止领取的成员
     * */
    fun forbidPacketList(group_id: String, page: String) {
        // Same paging as groupLogList but without a status parameter.
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["limit"] = 20
        map["page"] = page
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .forbidPacketList(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<MemberData>>> {

                    override fun onSuccess(data: BaseResult<PageLimitBean<MemberData>>?) {
                        mvpView.onRedMemberSuccess(data?.data?.total!!, data.data?.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                }))
        )
    }

    fun forbidpacket(group_id: String, usernames: String, status: String) {
        // usernames is passed through as one string; this method neither splits nor validates it.
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["usernames"] = usernames
        map["status"] = status
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .forbidpacket(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {

                    override fun onSuccess(data: BaseResult<Any>) {
                        // The view is given back the status and usernames that were sent; the
                        // response body is not read.
                        mvpView.onRedMemberNotSuccess(status, usernames)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // Code 1 lets the view tell a failed status change from a failed list
                        // load, which reports 0.
                        mvpView.onError(1, errorMsg)
                    }
                }))
        )
    }

}
