/*
 * Drives Alipay binding: it sends an SMS code to a phone, submits the phone, code and Alipay
 * account fields, checks whether an Alipay account is already on file, and loads the user's
 * profile. Each method builds a Retrofit call from ApiInterface, applies
 * TransformUtils.defaultSchedulers and adds the subscription to mCompositeSubscription. The
 * callback then reports to BindAliView. Failures go to onError or onWithdrawVeryError, except in
 * userMe, where they only show a toast.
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

class BindAliPresenter : BasePresenter<BindAliView>() {
    /**
     * Any success counts, whatever the body holds. Errors reach the view with code 0, whatever
     * code the server gave.
     */
    fun sms( phone:String){
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
            .sms( phone)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>> {
                override fun onSuccess(data: BaseResult<Any>) {
                    mvpView.onCodeSuccess()
                }

                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }

            }))
        )
    }



    /**
     * Sends the four values as one form map. Success needs a non-null data field in the reply.
     */
    fun bindalipay(
        phone:String,
        code:String,
        alipay_username:String,
        alipay_name:String) { val
            map = HashMap<String, Any>()
        map.put("phone", phone)
        map.put("code", code)
        map.put("alipay_username", alipay_username)
        map.put("alipay_name", alipay_name)
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
            .bindalipay(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>>{
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(code,errorMsg)
                }

                override fun onSuccess(data: BaseResult<Any>) {
                    val data = data.data
                    if (data != null) {
                        mvpView.BindAli()
                    } else {
                        // An empty payload becomes code 0 and goes through the onError above to
                        // the view.
                        onError(0, "提现出错")
                    }
                }

            }))
        )
    }
        /**
         * Reports success only when the server returns an account with a non-empty
         * alipay_username. For example, a bean whose alipay_username is "" ends as
         * onWithdrawVeryError(500, ...).
         */
        fun withdrawVery(){
            mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface::class.java).
            withdrawVery()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<CrashVeryBean>> {
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onWithdrawVeryError(code, errorMsg)
                    }

                    // Here the result is declared nullable, so a null result is handled like a
                    // null bean.
                    override fun onSuccess(data: BaseResult<CrashVeryBean>?) {
                        val bean: CrashVeryBean? = data?.data
                        if (bean != null) {
                            if (!TextUtils.isEmpty(bean.alipay_username)){
                                mvpView.onWithdrawVerySuccess()
                            } else {
                                // Both local failures use code 500, so the view cannot tell them
                                // apart from a server error by the code alone.
                                onError(500, "未绑定")
                            }
                        } else {
                            onError(500, "账号验证失败")
                        }
                    }

                }))
            )
        }
        /**
         * Loads the current user's profile and hands it to the view through onPwdBindSuccess.
         */
        fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<UserMeBean>> {
                        override fun onSuccess(data: BaseResult<UserMeBean>) {
                            val userMe = data.data
                            if (userMe != null) {
                                mvpView.onPwdBindSuccess(userMe)
                            } else {
                                onError(-1, "个人数据为空")
                            }
                        }

                        // Errors are not passed to the view; a non-empty message is only shown as
                        // a toast.
                        override fun onError(code: Int, errorMsg: String) {

                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }

                    })
                )
        )
    }


}
