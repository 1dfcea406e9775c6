/*
 * Defines the callbacks a screen implements for GroupManagePresenter: setting results tagged by a
 * type string, group details or their failure, and the delay list.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean
import com.drasadex.group.mall.ui.mvp.bean.RedDelayList

interface GroupManageView {
    fun onSettingSuccess(type: String)

    fun onSettingSuccess()

    fun onError(code: Int, errorMsg: String?)

    fun onError(type: String, code: Int, errorMsg: String?)

    fun onDetail(bean: GroupInfoBean)

    fun onGroupError(code: Int, errorMsg: String?)

    fun onDelayDetail(bean: List<RedDelayList>)

}
