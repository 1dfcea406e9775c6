/*
 * Sends group-management requests to the server and reports each outcome to a GroupManageView.
 * Every method builds its parameters, gets the ApiInterface service from RetrofitManager, applies
 * TransformUtils.defaultSchedulers and adds the subscription to mCompositeSubscription from
 * BasePresenter. Setting changes report success and failure with a string tag: the caller's type,
 * "2" or "10". One view can use this tag to tell which setting finished. Group details and the
 * delay list come back through their own callbacks instead.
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
import com.drasadex.group.mall.ui.mvp.bean.RedDelayList
import com.drasadex.group.mall.ui.net.ApiInterface

class GroupManagePresenter : BasePresenter<GroupManageView>() {

    /**
     * Updates group settings. Each optional value is added only when non-empty, so passing an
     * empty string leaves that setting out of the request. type is never sent to the server; it
     * only tags the success or error callback.
     */
    fun groupSet(
        group_id: String,
        delayed_status: String,
        packet_show_status: String,
        packet_delay_time: String,
        invite_status: String,
        type: String
    ) {
        val map = HashMap<String, Any>()
        // group_id is always sent, even when empty.
        map["group_id"] = group_id
        if (!TextUtils.isEmpty(delayed_status)) {
            map["delayed_status"] = delayed_status //消息延迟状态
        }
        if (!TextUtils.isEmpty(packet_show_status)) {
            map["packet_show_status"] = packet_show_status //点击红包状态
        }
        // The parameter packet_delay_time goes out under the key delayed_time.
        if (!TextUtils.isEmpty(packet_delay_time)) {
            map["delayed_time"] = packet_delay_time //延迟时长
        }
        if (!TextUtils.isEmpty(invite_status)) {
            map["invite_status"] = invite_status
        }
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).groupSet(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object :
                    RequestCallBack<BaseResult<Any>> {
                    // The response body is not read. Success only echoes the caller's type:
                    // groupSet(..., type = "3") yields onSettingSuccess("3").
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onSettingSuccess(type)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        if (code == 1 && code == 2 && code == 3 && code == 4 && code == 5) {
                            mvpView.onError(code.toString(), 0, errorMsg);
                        } else {
                            // The view receives the caller's type as the first argument. The code
                            // passed is always 0, so the server's code does not reach the view
                            // here.
                            mvpView.onError(type, 0, errorMsg);
                        }
                    }
                }) {

                })
        )
    }

    /**
     * This overload sends only the member protection setting. It posts to the same groupSet
     * endpoint with group_id and, when non-empty, member_protection_status. It tags both success
     * and error with "2".
     */
    fun groupSet(group_id: String, member_protection_status: String) {
        val map = HashMap<String, Any>()
        if (!TextUtils.isEmpty(member_protection_status)) {
            map["member_protection_status"] = member_protection_status //双方保护状态
        }
        map["group_id"] = group_id
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).groupSet(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object :
                    RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onSettingSuccess("2")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        if (code == 1 && code == 2 && code == 3 && code == 4 && code == 5) {
                            mvpView.onError(code.toString(), 0, errorMsg);
                        } else {
                            mvpView.onError("2", 0, errorMsg);
                        }
                    }
                }) {

                })
        )
    }

    /**
     * banned_status is always sent, and member_array is added only when non-empty. Success and
     * error are tagged "10". On error the server code is dropped and 0 is passed instead.
     */
    fun banned(group_id: String, banned_status: String, member_array: String) {
        val map = HashMap<String, Any>()
        map["group_id"] = group_id
        map["banned_status"] = banned_status //禁言状态
        if (!TextUtils.isEmpty(member_array)) {
            map["member_array"] = member_array
        }
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java).banned(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<Any>>(object :
                    RequestCallBack<BaseResult<Any>> {
                    override fun onSuccess(data: BaseResult<Any>) {
                        mvpView.onSettingSuccess("10")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError("10", 0, errorMsg)
                    }
                }) {})
        )
    }

    /**
     * Loads group details. group_id may be null and is passed to the API unchanged.
     */
    fun groupInfo(group_id: String?) {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .groupInfo(group_id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<GroupInfoBean>>(object :
                    RequestCallBack<BaseResult<GroupInfoBean>> {
                    override fun onSuccess(data: BaseResult<GroupInfoBean>?) {
                        val bean = data?.data
                        // A successful response with no data is routed to this callback's own
                        // onError. The view then gets onGroupError(-1, message) instead of
                        // onDetail.
                        if (bean != null) {
                            mvpView.onDetail(bean)
                        } else {
                            onError(-1, "群聊数据为空")
                        }

                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onGroupError(code, errorMsg)
                    }
                }) {})
        )
    }

    fun redDelayList() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(ApiInterface::class.java)
                .redDelayList()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(object : DefaultHttpSubscriber<BaseResult<List<RedDelayList>>>(
                    object : RequestCallBack<BaseResult<List<RedDelayList>>> {
                        override fun onSuccess(data: BaseResult<List<RedDelayList>>) {
                            return mvpView.onDelayDetail(data.data!!)
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            // Unlike the setting calls, errors here use the two-argument onError,
                            // which carries the server code.
                            return mvpView.onError(code, errorMsg)
                        }
                    }
                ) {})
        )
    }

}
