/*
 * Loads and changes a group's assistant settings. groupassistant fetches GroupHelperInfo for a
 * uuid, resetGrouptoken asks the server to reset the group token for that uuid, and groupSet
 * updates assistant_status for a group. Each request goes through ApiInterface, is kept in
 * mCompositeSubscription and reports to GroupHelperView. groupSet failures use onSettingError,
 * while the other two share onError.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.GroupHelperInfo
import com.drasadex.group.mall.ui.net.ApiInterface

class GroupHelperPresenter : BasePresenter<GroupHelperView>() {
    /**
     * A response with null data is routed to onError with code -1, so onInfoSuc only ever receives
     * a non-null info.
     */
    fun groupassistant(uuid: String) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .groupassistant(uuid)
                .compose(TransformUtils.defaultSchedulers<BaseResult<GroupHelperInfo>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<GroupHelperInfo>>(object : RequestCallBack<BaseResult<GroupHelperInfo>> {
                    override fun onSuccess(data: BaseResult<GroupHelperInfo>) {
                        var info= data.data
                        if (info!=null){
                            mvpView.onInfoSuc(info)
                        }else{
                            onError(-1,"登录数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }
                }) {})
        )
    }

    fun resetGrouptoken(uuid: String) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .resetGrouptoken(uuid)
                .compose(TransformUtils.defaultSchedulers<BaseResult<Any>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // The response body is ignored; the view learns only that the reset
                        // succeeded.
                        mvpView.onResetSuc()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }
                }) {})
        )
    }

    /**
     * assistant_status is left out when empty, so a call with an empty status sends only the group.
     */
    fun groupSet(group_id: String, assistant_status: String) {
        var map= mutableMapOf<String,Any>()
            if (!TextUtils.isEmpty(assistant_status)){
                map["assistant_status"]=assistant_status
            }
            // group_id is always added, whether or not assistant_status was included.
            map["group_id"]=group_id
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .groupSet(map)
                .compose(TransformUtils.defaultSchedulers<BaseResult<Any>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // Success carries no data and no code, unlike GroupChildManagePresenter,
                        // which reports "10".
                        mvpView.onSettingSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // Errors here go to onSettingError, which keeps setting failures apart
                        // from load and reset failures in onError.
                        mvpView.onSettingError(code, errorMsg)
                    }
                }) {})
        )
    }

}
