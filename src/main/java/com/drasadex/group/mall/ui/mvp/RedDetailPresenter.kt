/*
 * Loads the detail of one packet record and passes the RedDetailBean, which may be null, to
 * RedDetailView. Errors reach the view with code 0.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.RedDetailBean
import com.drasadex.group.mall.ui.net.ApiInterface

import java.util.HashMap

class RedDetailPresenter : BasePresenter<RedDetailView>() {
    fun redDetail(group_id:String, packet_type:String,record_id:String) {
        val map: MutableMap<String, Any> = HashMap()
        // The caller's record_id is sent under the key order_sn.
        map["order_sn"] = record_id
        map["packet_type"] = packet_type

        // TextUtils.isEmpty is true for null or an empty string, so group_id is then left out of
        // the request rather than sent empty. For example, group_id "" yields a map holding only
        // order_sn and packet_type.
        if(!TextUtils.isEmpty(group_id)){
            map["group_id"] = group_id
        }
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .redDetail(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<RedDetailBean>?> {
                override fun onSuccess(data: BaseResult<RedDetailBean>?) {
                    mvpView.onRedMemberSuccess(data?.data)
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(0, errorMsg)
                }
            })))
    }
}
