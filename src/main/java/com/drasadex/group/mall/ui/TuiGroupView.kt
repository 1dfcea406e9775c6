/*
 * Callbacks the presenter uses to give this screen member lists, red-packet ban results and
 * errors.
 */
package com.drasadex.group.mall.ui

import com.drasadex.group.mall.ui.mvp.bean.MemberData

interface TuiGroupView {
    fun onSuccess(count: Int, data: MutableList<MemberData>?)
    fun onRedMemberSuccess(count: Int, data: MutableList<MemberData>?)
    fun onRedMemberNotSuccess(status: String, usernames: String)
    fun onError(i: Int, errorMsg: String)
}
