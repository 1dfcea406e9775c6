/*
 * Callbacks that AddFriendInfoPresenter uses to report profile, friend-request, remark and error
 * results to the screen.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.ImInfoBean

interface AddFriendInfoView {
    fun onVerySuccess(data: ImInfoBean)
    fun onError(code: Int, errorMsg: String)
    fun onAddSuccess()
    fun onRemarkSuccess()
}
