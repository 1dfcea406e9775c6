/*
 * Checks and updates the pay password for AlterPayPwdView. Unlike most presenters in this package,
 * it passes the string straight to the ApiInterface method instead of building a map. Both calls
 * report failures with code 0 and ignore the reply's data.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.net.ApiInterface

class AlterPayPwdPresenter : BasePresenter<AlterPayPwdView>() {
    /**
     * Sends the new pay password and calls onUpdateSuccess once the server accepts it.
     */
    fun updatePayPwd(password: String) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).updatePayPwd(password).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onUpdateSuccess()

                    }


                    override fun onError(code: Int, errorMsg: String) {
                        // 0 replaces the server's code here, as in valiPayPwd.
                        mvpView.onError(0, errorMsg)

                    }


                })))
    }

    /**
     * Checks valiPayPwd against the server, and any successful reply counts as a match through
     * onVerySuccess.
     */
    fun valiPayPwd(valiPayPwd: String) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).valiPayPwd(valiPayPwd).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onVerySuccess()

                    }


                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)

                    }


                })))
    }
}
