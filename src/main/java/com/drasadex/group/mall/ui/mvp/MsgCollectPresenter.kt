/*
 * Lists and deletes collected messages, reporting results to a MsgCollectView. Both requests go
 * through ApiInterface with TransformUtils.defaultSchedulers and are tracked in
 * mCompositeSubscription. Each failure reaches the view's error callback first. Then, if the
 * message is non-empty, a toast is shown, so the view should not show the same message again.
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
import com.drasadex.group.mall.ui.mvp.bean.MsgListBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.net.ApiInterface

class MsgCollectPresenter : BasePresenter<MsgCollectView>() {

    /**
     * page is sent as given, and limit is fixed at 20, so any page-size logic in the view has to
     * match 20.
     */
    fun imcollectList(page: Int) {
        // Both values go into the map as Int, not as strings.
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 20
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .imcollectList(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<PageLimitBean<MsgListBean>>>(
                    object : RequestCallBack<BaseResult<PageLimitBean<MsgListBean>>> {
                        override fun onSuccess(data: BaseResult<PageLimitBean<MsgListBean>>) {
                            val result = data.data
                            // A response without data goes to onError(-1, message). The view then
                            // sees the same onError as for a server failure, followed by the
                            // toast.
                            if (result != null) {
                                mvpView.onSuccess(result)
                            } else {
                                onError(-1, "个人数据为空")
                            }
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            // The server code is passed through unchanged, so the view can tell a
                            // failure of its own page request from the -1 used for empty data.
                            mvpView.onError(code, errorMsg);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(errorMsg)
                            }
                        }
                    }) {

                })
        )
    }


    /**
     * The id is handed to imcollectDel unchanged. Success calls onDelSuccess with no data; errors
     * go to onDelError and, when non-empty, to a toast.
     */
    fun imcollectDel(id: String) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .imcollectDel(id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object :
                    RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // The response body, whatever it holds, is discarded.
                        return mvpView.onDelSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // The server code reaches onDelError unchanged. This is a different
                        // callback from the list's onError, so the view can tell a failed deletion
                        // from a failed page load.
                        mvpView.onDelError(code,errorMsg);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                }) {

                })
        )
    }

}
