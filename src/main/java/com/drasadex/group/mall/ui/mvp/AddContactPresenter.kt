/*
 * Loads one page of the friend request log and passes the total count and the entries to
 * AddContactView; the request is held in the presenter's composite subscription.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.FriendLogListBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.net.ApiInterface

import java.util.HashMap

class AddContactPresenter : BasePresenter<AddContactView>() {
    fun friendList(page: String) {
        // The page size is always 20, and the page is sent as given, as a string.
        val map: MutableMap<String, Any> = HashMap()
        map["limit"] = 20
        map["page"] = page
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java
            ).friendList(map)
                .compose(
                    TransformUtils.defaultSchedulers()
                )
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<FriendLogListBean>>> {
                    override fun onError(code: Int, errorMsg: String) {
                        // The server's error code is dropped, so the view always receives 0.
                        mvpView.onError(0, errorMsg)
                    }

                    override fun onSuccess(data: BaseResult<PageLimitBean<FriendLogListBean>>?) {
                        // A null response or null data gives total 0 and a null list, so the view
                        // must handle a null list.
                        mvpView.onSuccess(data?.data?.total ?: 0, data?.data?.data)
                    }

                })))
    }
}
