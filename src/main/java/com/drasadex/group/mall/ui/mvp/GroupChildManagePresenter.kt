/*
 * Sets banned_status for a group chat and loads the group's details. banned sends the status,
 * optionally limited to listed members. addBanned registers members and, on success, chains
 * straight into banned with status "1". groupInfo fetches GroupInfoBean and tags the answer with a
 * caller-chosen type. Results go to GroupChildManageView, whose setting errors carry string codes.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils
import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean
import com.drasadex.group.mall.ui.net.ApiInterface

class GroupChildManagePresenter : BasePresenter<GroupChildManageView>() {
    /**
     * member_array is left out when empty, so the request then carries only group_id and
     * banned_status.
     */
    fun banned(group_id: String, banned_status: String, member_array: String) {
        var map= mutableMapOf<String,Any>()
            map["group_id"]=group_id
            map["banned_status"]=banned_status
            if (!TextUtils.isEmpty(member_array)){
                map["member_array"]=member_array
            }
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .banned(map)
                .compose(TransformUtils.defaultSchedulers<BaseResult<Any>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // Success always reports the fixed code "10", whatever the server
                        // returned.
                        mvpView.onSettingSuccess("10")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // Codes 1 to 5 pass through as strings. Any other code, for example 7 or
                        // -1, is reported as "5". The status argument is always 0.
                        if (code==1||code==2||code==3||code==4||code==5){
                            mvpView.onError(code.toString(),0,errorMsg)
                        }else{
                            mvpView.onError("5",0,errorMsg)
                        }

                    }
                }) {})
        )
    }

    /**
     * ads is not sent with this request; it becomes member_array of the follow-up banned call.
     */
    fun addBanned(group_id: String, member_array: String, ads: String) {
        var map= mutableMapOf<String,Any>()
            map["group_id"]=group_id
            if (!TextUtils.isEmpty(member_array)){
                map["member_array"]=member_array
            }
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .addBanned(map)
                .compose(TransformUtils.defaultSchedulers<BaseResult<Any>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object : RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        // banned only starts its request here, and onSettingSuccess("10") fires
                        // right after without waiting. It fires a second time if banned succeeds,
                        // while a banned failure arrives later through onError.
                        banned(group_id,"1",ads)
                        mvpView.onSettingSuccess("10")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // Unlike banned, the code is passed through as a string without mapping
                        // other values to "5".
                        mvpView.onError(code.toString(),0,errorMsg)
                    }
                }) {})
        )
    }

    /**
     * type is echoed back in onDetail, so one view can tell which request a detail answers.
     */
    fun groupInfo(type: String, group_id: String?) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .groupInfo(group_id)
                .compose(TransformUtils.defaultSchedulers<BaseResult<GroupInfoBean>>())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<GroupInfoBean>>(object : RequestCallBack<BaseResult<GroupInfoBean>> {
                    override fun onSuccess(data: BaseResult<GroupInfoBean>?) {
                        var bean= data?.data
                        // The check is on the wrapper, not its data, so onDetail can receive a
                        // null bean. A null wrapper becomes onGroupError with code -1.
                        if (data!=null){
                            mvpView.onDetail(type,bean)
                        }else{
                            onError(-1,"群聊数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onGroupError(code, errorMsg)
                    }
                }) {})
        )
    }

}
