/*
 * Loads a group's details and adds a user to a group, reporting success to the attached
 * AddGroupView. AddGroupView has no error callback, so failures go no further than a toast from
 * ToastUtils; nothing in the view hears about them. Each request is added to the inherited
 * mCompositeSubscription with the default schedulers.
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

class AddGroupPresenter : BasePresenter<AddGroupView>() {


    //群信息
    fun groupInfo(group_id: String?) {
        // group_id may be null and is passed to the endpoint unchanged.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).groupInfo(group_id).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<GroupInfoBean>> {
                    override fun onSuccess(data: BaseResult<GroupInfoBean>?) {
                        val bean = data?.data
                        // A missing body or a null data is sent through this same callback's
                        // onError with code -1 and a fixed message, so it is toasted like a
                        // network failure and the view only ever receives a non-null
                        // GroupInfoBean.
                        if (bean != null) {
                            mvpView.onSuccess(bean)
                        } else {
                            onError(-1, "群信息为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // An empty or null message shows nothing, so such a failure passes without
                        // any visible sign.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }

                    }


                })))

    }

    //添加群成员
    fun addMember(username: String, group_id: String) {
        // The request sends both the username and the group_id as map fields.
        val map = HashMap<String, Any>()
        map["username"] = username
        map["group_id"] = group_id
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).addMember(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Boolean>> {
                    override fun onSuccess(data: BaseResult<Boolean>) {
                        // onAddSuccess fires for any successful reply; the Boolean in data is not
                        // checked, so a false value still counts as added.
                        mvpView.onAddSuccess()
                    }


                    override fun onError(code: Int, errorMsg: String) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                })))
    }
}
