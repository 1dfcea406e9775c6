/*
 * Requests the ts list from the shared Retrofit API service on the default schedulers and passes
 * the outcome to the attached TsView. The subscription goes into mCompositeSubscription, so it
 * follows the presenter's subscription lifetime.
 */
package com.drasadex.group.mall.ui.mvp.question

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.TsListInfo
import com.drasadex.group.mall.ui.net.ApiInterface

class TsPresenter : BasePresenter<TsView>() {

    fun tsList() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).tsList()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<List<TsListInfo>>> {
                        override fun onSuccess(data: BaseResult<List<TsListInfo>>) {

                            // A null data field is not passed on as a success. It goes to this
                            // callback's own onError with code -1, which forwards it to the view.
                            data.data?.let { mvpView.onSuccess(it) }
                                ?: onError(-1, "个人数据为空")
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            mvpView.onError(code, errorMsg)
                        }
                    })
                )
        )
    }

}
