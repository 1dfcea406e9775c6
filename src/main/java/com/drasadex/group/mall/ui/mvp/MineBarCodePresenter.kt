/*
 * Fetches a group's details through ApiInterface.groupInfo and hands them to a MineBarCodeView.
 * Failures never reach the view. When the message is non-empty, it appears as a toast.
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
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean
import com.drasadex.group.mall.ui.net.ApiInterface

class MineBarCodePresenter : BasePresenter<MineBarCodeView>() {
    /**
     * group_id may be null and is passed to the API unchanged.
     */
    fun groupInfo(group_id: String?) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).groupInfo(group_id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<GroupInfoBean>>(object :
                    RequestCallBack<BaseResult<GroupInfoBean>> {
                    override fun onSuccess(data: BaseResult<GroupInfoBean>) {
                        val groupInfo = data.data
                        // No data counts as an error. onError(-1, message) below shows the toast,
                        // and onGroupSuccess is not called, so the view gets no callback at all.
                        if (groupInfo != null) {
                            mvpView.onGroupSuccess(groupInfo)
                        } else {
                            onError(-1, "个人数据为空")
                        }
                    }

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
