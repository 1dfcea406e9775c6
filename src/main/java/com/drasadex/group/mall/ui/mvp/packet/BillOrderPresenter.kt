/*
 * Requests one page of bill orders, filtered by type and time, and passes the page to
 * BillOrderView. Each failure, including an empty payload, ends in the view's onError.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.BillOrder
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.net.ApiInterface

class BillOrderPresenter : BasePresenter<BillOrderView>() {
    /**
     * The page, type and time strings are sent as given, with no check for empty values.
     */
    fun billOrder(page:String,type:String,time:String){
        val map = HashMap<String, Any>()
        map.put("page", page)
        map.put("type", type)
        map.put("time", time)
        // The page size is fixed at 10 and is sent as an Int, while the other values are strings.
        map.put("limit", 10)
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java).
        billOrder(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<BillOrder>>>{

                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(code,errorMsg)
                }

                override fun onSuccess(data: BaseResult<PageLimitBean<BillOrder>>) {
                    val data = data.data
                    if (data!= null) {
                        mvpView.onWithdrawApplySuccess(data)
                    } else {
                        // A null payload is reported with code 0, which reaches the view through
                        // the onError above.
                        onError(0, "提现出错")
                    }
                }

            }))
        )
    }
}
