/*
 * Sends the account logoff request for BillLogoutView and reports the result. The call is added to
 * the inherited mCompositeSubscription with the default schedulers, and failures keep the server's
 * code.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.net.ApiInterface

class BillLogoutPresenter : BasePresenter<BillLogoutView>() {
    /**
     * Takes no arguments, so the request carries nothing from here.
     */
    fun logOff() {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).logOff().compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // The reply's data is ignored, and any successful reply is reported
                        // through onVerySuccess.
                        mvpView.onVerySuccess()

                    }


                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)

                    }


                })))
    }
}
