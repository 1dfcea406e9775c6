/*
 * Fetches one page of inactive-member rows for a group and hands the result to the attached
 * NotHyView. inactiveList builds a parameter map and calls ApiInterface.inactiveList through
 * RetrofitManager. The subscription is added to mCompositeSubscription from BasePresenter, and the
 * outcome arrives in one of the two callbacks.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.NotHyBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.net.ApiInterface

import java.util.HashMap

class NotHyPresenter : BasePresenter<NotHyView>() {

    fun inactiveList(group_id:String, page:String,day:String) {
        val map: MutableMap<String, Any> = HashMap()
        map["group_id"] = group_id
        map["day"] = day
        // Page size is fixed at the Int 20, while page and day are sent as the caller's strings.
        map["limit"] = 20
        map["page"] = page
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .inactiveList(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<NotHyBean>>?> {
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }

                override fun onSuccess(t: BaseResult<PageLimitBean<NotHyBean>>?) {
                    // Unwraps the PageLimitBean so the view gets the total count and the row list
                    // as separate arguments.
                    mvpView.onSuccess(t?.data?.total!!,t.data?.data)
                }
            }))
        )
    }

}
