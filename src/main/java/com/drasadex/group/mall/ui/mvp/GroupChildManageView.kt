/*
 * Callbacks for GroupChildManagePresenter. onError takes the failure code as a string plus a
 * status that the presenter always sets to 0.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean

interface GroupChildManageView {
    fun onError(code: String,status:Int, errorMsg: String)

    fun onGroupError(code: Int, errorMsg: String)

    fun onSettingSuccess(code: String)

    fun onDetail(type: String, bean: GroupInfoBean?)

}
