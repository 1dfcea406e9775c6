/*
 * Receives friend log results: either an error, or the total count with entries that may be null.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.FriendLogListBean

interface AddContactView {
    fun onError(code: Int, errorMsg: String)
    fun onSuccess(total: Int, data: MutableList<FriendLogListBean>?)
}
