/*
 * Backs a withdrawal screen with three separate requests to ApiInterface. Each is subscribed with
 * a DefaultHttpSubscriber, added to mCompositeSubscription and reported to the CrashDetailView in
 * mvpView. withdrawDetail loads a CrashInfo, withdrawApply builds a form map from the caller's
 * inputs and submits it, and userMe loads a UserMeBean. Null bodies in withdrawDetail and userMe
 * are routed into the callback's own onError, while withdrawApply treats any success as done.
 * userMe failures only show a toast.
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
import com.drasadex.group.mall.common.widget.navagation.CrashInfo
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.net.ApiInterface

class CrashHomePresenter : BasePresenter<CrashDetailView>() {

    fun withdrawDetail() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).withdrawDetail()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<CrashInfo>>{
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }

                    // The parameter is declared nullable, so a null result and a null data field
                    // both fall to onError(0, fixed message) and from there to mvpView.onError.
                    override fun onSuccess(data: BaseResult<CrashInfo>?) {
                        val bean=data?.data
                        if (bean!=null)
                        {
                            mvpView.onWithdrawVerySuccess(bean)
                        }else{
                            onError(0,"提现出错");
                        }


                    }

                })
                )
        )
    }


    fun withdrawApply(type: Int,
                      alipay_username: String,
                      wx_number: String,
                      price: String,
                      password: String)
    {

        // The account fields are optional: each is put only when non-empty, while password, type
        // and price are always sent. For example, an empty alipay_username with wx_number "w1"
        // gives the keys wx_number, password, type and price.
        var map = mutableMapOf<String, Any>()
        if (!TextUtils.isEmpty(alipay_username)) {
            map["alipay_username"] = alipay_username
        }
        if (!TextUtils.isEmpty(wx_number)) {
            map["wx_number"] = wx_number
        }
        map["password"]=password;//密码
        // type is put as an Int, while price and password stay the strings the caller passed.
        map["type"]=type;
        map["price"]=price;//金额
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).withdrawApply(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>>{
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }

                    // The body is not inspected, so any success, even one with null data, calls
                    // onWithdrawApplySuccess.
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onWithdrawApplySuccess()
                    }
                }))
        )
    }

    fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<UserMeBean>> {
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        val bean = data.data
                        if (bean != null) {
                            mvpView.onPwdBindSuccess(bean)
                        } else {
                            onError(-1, "个人数据为空")
                        }
                    }

                    // As in the userMe of BindWxPresenter and PacketHomePresenter, failures here
                    // are toasted when the message is non-empty and are never passed to the view.
                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }))
        )
    }

}
