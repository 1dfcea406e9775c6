/*
 * Serves a home screen with two separate requests, userMe and withdrawVery. Each is subscribed
 * with a DefaultHttpSubscriber, added to mCompositeSubscription and reported to the PacketHomeView
 * in mvpView. A null body in either response is routed into the callback's own onError. userMe
 * failures are only toasted, while withdrawVery failures reach the view through
 * onWithdrawVeryError.
 */
package com.drasadex.group.mall.ui.mvp.packet

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.CrashVeryBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.net.ApiInterface

class PacketHomePresenter : BasePresenter<PacketHomeView>() {

    fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<UserMeBean>> {
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        val bean = data.data
                        if (bean != null) {
                            mvpView.onPacketSuccess(bean)
                        } else {
                            onError(-1, "个人数据为空")
                        }
                    }

                    // The view is never told about a userMe failure, and an empty message produces
                    // no toast either.
                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }))
        )
    }


    /**
     * type is not sent with the request; it is only passed back unchanged to onWithdrawVerySuccess
     * together with the result.
     */
    fun withdrawVery(type: Int)
    {

        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).withdrawVery()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<CrashVeryBean>>{
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onWithdrawVeryError(code, errorMsg)
                    }

                    override fun onSuccess(data: BaseResult<CrashVeryBean>?) {
                        // A null result or data field goes to onError(-1, fixed message) and so to
                        // onWithdrawVeryError with code -1. Unlike BindWxPresenter.withdrawVery,
                        // wx_number is not checked here.
                        if (data?.data != null)
                        {
                            mvpView.onWithdrawVerySuccess(type,data?.data!!)
                        }else{
                            onError(-1, "验证数据为空")
                        }


                    }

                })
                )
        )
    }


}
