/*
 * Fetches one page of withdrawal history through withdrawLogList and passes the PageLimitBean of
 * CrashRecordBean to the CrashOrderView, or passes the failure to its onError.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.CrashRecordBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.net.ApiInterface

class CrashOrderPresenter : BasePresenter<CrashOrderView>() {

    fun withdrawLogList(page: String,status: String,time: String)
    {

        // page, status and time are sent as the caller's strings; limit is always the Int 10,
        // whatever page is requested.
        var map = mutableMapOf<String, Any>()
        map["page"] = page;
        map["status"] = status;
        map["time"] = time;
        map["limit"] = 10;

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).withdrawLogList(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<PageLimitBean<CrashRecordBean>>>{
                        override fun onError(code: Int, errorMsg: String) {
                            mvpView.onError(code, errorMsg)
                        }

                        override fun onSuccess(data: BaseResult<PageLimitBean<CrashRecordBean>>) {
                            // A null data field becomes onError(0, fixed message); otherwise the
                            // data.data that was just checked is passed on with !!.
                            if (data.data != null)
                                mvpView.onWithdrawApplySuccess(data.data!!)
                            else
                                onError(0, "提现出错")
                        }
                    }
                    )
                )
        )
    }

}
