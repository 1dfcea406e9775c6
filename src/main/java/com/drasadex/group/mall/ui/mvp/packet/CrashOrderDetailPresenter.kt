/*
 * Loads one withdrawal record by id through withdrawLogListDetail and hands the resulting
 * CrashOrderDetail to the CrashOrderDetailView; the subscription is added to
 * mCompositeSubscription.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.CrashOrderDetail
import com.drasadex.group.mall.ui.net.ApiInterface

class CrashOrderDetailPresenter : BasePresenter<CrashOrderDetailView>() {




    /**
     * id is passed unchanged as a string to withdrawLogListDetail.
     */
    fun withdrawLogListDetail(id: String)
    {

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).withdrawLogListDetail(id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<CrashOrderDetail>>{
                    // Failures pass the callback's code and message to the view unchanged.
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }

                    // A success without data is turned, through the callback's own onError, into
                    // mvpView.onError(0, fixed message), so onWithdrawApplySuccess is only ever
                    // called with a non-null bean.
                    override fun onSuccess(data: BaseResult<CrashOrderDetail>) {
                        val bean=data.data
                        if (bean != null) {
                            mvpView.onWithdrawApplySuccess(bean)
                        } else {
                            onError(0, "提现出错");
                        }
                    }
                }
                )
                )
        )
    }


}
