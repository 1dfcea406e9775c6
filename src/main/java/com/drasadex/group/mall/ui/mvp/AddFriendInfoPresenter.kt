/*
 * Sends the friend-related requests behind one contact screen: look up a user's profile, send a
 * friend request, run a privacy check, answer an incoming request and set a remark name. Each
 * method builds its arguments, calls the matching ApiInterface endpoint through RetrofitManager,
 * applies TransformUtils.defaultSchedulers() and adds the subscription to the inherited
 * mCompositeSubscription. Success goes to the attached AddFriendInfoView through mvpView, except
 * in privacyverify and alterFriendLog, whose success goes to the OnContactResultListener the
 * caller passes in. No state is kept between calls apart from that shared subscription container.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.drasadex.group.mall.section.OnContactResultListener
import com.drasadex.group.mall.ui.mvp.bean.ImInfoBean
import com.drasadex.group.mall.ui.net.ApiInterface

class AddFriendInfoPresenter : BasePresenter<AddFriendInfoView>() {
    /**
     * Fetches the profile for username and hands the unwrapped data.data, not the BaseResult
     * wrapper, to onVerySuccess.
     */
    fun imInfo(username: String) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).imInfo(username).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<ImInfoBean>> {
                    override fun onSuccess(data: BaseResult<ImInfoBean>) {
                        mvpView.onVerySuccess(data.data)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // The server's code is dropped and 0 is passed, so the view sees the same
                        // code for every failure and can tell them apart only by errorMsg.
                        mvpView.onError(0, errorMsg)

                    }


                })))
    }

    fun friendLog(username: String, friend_type: String, remark: String) {
        val map = HashMap<String, Any>()

        // Turns the caller's friend_type string into the number the endpoint takes; for example
        // "-1" is sent as 3 and "3" as 1, while any value outside "-1" to "3", such as "7" or "",
        // is sent as 4, the same as "2".
        when (friend_type) {
            "-1" ->
                map["friend_type"] = 3
            "0" ->
                map["friend_type"] = 5
            "1" ->
                map["friend_type"] = 2
            "2" ->
                map["friend_type"] = 4
            "3" -> map["friend_type"] = 1
            else ->
                map["friend_type"] = 4
        }
        // username and remark go into the same map as the mapped friend_type, so friendLog sends
        // the three fields as a single request.
        map["username"] = username
        map["remark"] = remark
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).friendLog(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<Any> {
                    // The response body is ignored, so any reply that reaches onSuccess counts as
                    // a sent request.
                    override fun onSuccess(data: Any?) {
                        mvpView.onAddSuccess()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)

                    }


                })))
    }

    /**
     * Sends username with the check type, and the listener gets true only when the returned data
     * equals 0; any other value, or a null data, gives false.
     */
    fun privacyverify(username: String, type: String, resultListener: OnContactResultListener) {
        val map = HashMap<String, Any>()
        map["username"] = username
        map["type"] = type
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).privacyverify(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<Int>> {
                    override fun onSuccess(data: BaseResult<Int>) {
                        resultListener?.onResult(data.data == 0)
                    }

                    // On failure the listener is not called, so a caller that waits on onResult
                    // gets no answer and has to rely on the view's onError.
                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                })))
    }

    /** Answers the request userName sent: status "1" accepts it, "2" refuses it. */
    fun alterFriendLog(username: String, status: String, resultListener: OnContactResultListener) {
        // Any successful reply gives onResult(true) whatever the body holds; on failure only
        // mvpView.onError is called, with code 0, and the listener is not called.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).alterFriendLog(username, status).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<Any> {
                    override fun onSuccess(data: Any?) {
                        resultListener.onResult(true)
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(0, errorMsg)
                    }
                })))
    }

    //设置备注
    fun setRemark(username: String, remark: String) {
        // The remark travels under the key "remark_name", while friendLog sends its remark under
        // "remark".
        val map = HashMap<String, Any>()
        map["username"] = username
        map["remark_name"] = remark
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java).setRemark(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<Any> {
                    override fun onSuccess(data: Any?) {
                        mvpView.onRemarkSuccess()
                    }


                    override fun onError(code: Int, errorMsg: String) {
                        // This is the only method in the class that passes the server's own error
                        // code on to the view instead of 0.
                        mvpView.onError(code, errorMsg)
                    }
                })))
    }
}
