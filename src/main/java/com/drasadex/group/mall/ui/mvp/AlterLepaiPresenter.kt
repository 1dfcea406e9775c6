/*
 * Sends the requests for one screen: changing a lp_id (memberlp) and checking the login password
 * (validateloginpassword). Both follow the same path: build a one-entry map, call the ApiInterface
 * endpoint with the default schedulers, add the subscription to mCompositeSubscription, then
 * report to AlterLepaiView. Failures are reported twice: the view's onError gets the server code
 * and message, and a non-empty message is also shown as a toast.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.net.ApiInterface

class AlterLepaiPresenter : BasePresenter<AlterLepaiView>() {
    //修改乐拍
    fun memberlp(lp_id: String) {
        // Only lp_id is sent, and the reply's data is not read; reaching onSuccess is what counts
        // as a successful change.
        val map = HashMap<String, Any>()
        map["lp_id"] = lp_id
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).memberlp(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onAlterSuccess()
                    }


                    override fun onError(code: Int, errorMsg: String) {
                        // The view is told first and the toast follows, so a view that also shows
                        // errorMsg will put the same text on screen twice.
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                })))
    }

    //验证密码
    fun validateloginpassword(pwd: String) {
        // The password is sent under the key "password" as given, with nothing trimmed or checked
        // here, and success means only that the server accepted it.
        val map = HashMap<String, Any>()
        map["password"] = pwd
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).validateloginpassword(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onpwdSuccess()
                    }


                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                })))
    }
}
