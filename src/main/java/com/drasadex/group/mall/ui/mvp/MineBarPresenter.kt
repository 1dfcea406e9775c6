/*
 * Loads the current user's profile through ApiInterface.userMe and passes it to a MineBarVIew.
 * Errors never reach the view, including a response without data. A non-empty error message is
 * shown only as a toast.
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
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.net.ApiInterface

class MineBarPresenter : BasePresenter<MineBarVIew>() {

    fun userMe() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<UserMeBean>>(object :
                    RequestCallBack<BaseResult<UserMeBean>> {
                    override fun onSuccess(data: BaseResult<UserMeBean>) {
                        val userMe = data.data
                        // A null body becomes onError(-1, message), so onPersonSuccess only ever
                        // receives a non-null UserMeBean.
                        if (userMe != null) {
                            mvpView.onPersonSuccess(userMe)
                        } else {
                            onError(-1, "个人数据为空")
                        }
                    }

                    // Nothing tells the view that the request failed, so any loading state it
                    // shows stays as it is.
                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {

                })
        )
    }

}
