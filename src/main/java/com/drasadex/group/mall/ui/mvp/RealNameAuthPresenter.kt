/*
 * Submits a member's identity details and reads back the stored ones, reporting to
 * RealNameAuthView. memberIdentity packs six form fields into a map and posts them, while
 * memberidentitydetail takes no parameters and returns an IdDetailInfo. Unlike the other
 * presenters here, both forward the received error code unchanged.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.ui.mvp.bean.IdDetailInfo
import com.drasadex.group.mall.ui.net.ApiInterface

import java.util.HashMap

class RealNameAuthPresenter : BasePresenter<RealNameAuthView>() {
    fun memberIdentity(name:String, phone:String,identity_code:String,sex:String,identity_front_pic:String,identity_reverse_pic:String) {
        val map: MutableMap<String, Any> = HashMap()
        // sex is sent as "1" only when the caller passes exactly 男, and any other value becomes
        // "0".
        map["sex"] = if(sex == "男")"1" else "0"
        map["identity_code"] = identity_code
        map["name"] = name
        map["phone"] = phone
        // Both picture fields are passed through as the given strings; this method uploads nothing
        // itself.
        map["identity_front_pic"] = identity_front_pic
        map["identity_reverse_pic"] = identity_reverse_pic
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .memberIdentity(map)
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Any>?> {
                override fun onSuccess(data: BaseResult<Any>?) {
                    // The untyped data payload, which may be null, goes to the view as it is.
                    mvpView.onRedMemberSuccess(data?.data)
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(code, errorMsg)
                }
            })))
    }

    fun memberidentitydetail() {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
            ApiInterface::class.java)
            .memberidentitydetail()
            .compose(TransformUtils.defaultSchedulers())
            .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<IdDetailInfo>?> {
                override fun onSuccess(data: BaseResult<IdDetailInfo>?) {
                    // The value is null when either the result or its data field is null, so the
                    // view has to handle that case.
                    mvpView.onDetailMemberSuccess(data?.data)
                }
                override fun onError(code: Int, errorMsg: String) {
                    mvpView.onError(code, errorMsg)
                }
            })))
    }

}
