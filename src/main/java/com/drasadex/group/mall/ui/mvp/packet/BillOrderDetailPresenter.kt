/*
 * Fetches the detail of one bill order by id and hands it to the attached BillOrderDetailView. The
 * call runs through TransformUtils.defaultSchedulers and its subscription is kept in the
 * presenter's mCompositeSubscription, so it is tracked with the presenter's other requests.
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
import com.drasadex.group.mall.ui.mvp.bean.BillOrderDetail
import com.drasadex.group.mall.ui.net.ApiInterface

class BillOrderDetailPresenter : BasePresenter<BillOrderDetailView>() {
    fun changeDetail(id:String) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .changeDetail(id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(
                    DefaultHttpSubscriber(object : RequestCallBack<BaseResult<BillOrderDetail>> {
                        override fun onSuccess(data: BaseResult<BillOrderDetail>) {
                            val detail = data.data
                            if (detail != null) {
                                mvpView.onDetailSuccess(detail)
                            } else {
                                // A null payload is treated as an error, so the view gets no
                                // callback and the user only sees a toast.
                                onError(-1, "个人数据为空")
                            }
                        }

                        // Failures never reach the view; they only show a toast.
                        override fun onError(code: Int, errorMsg: String) {

                            // An empty message shows nothing at all.
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }

                    })
                )
        )
    }
}
