/*
 * Callbacks for GroupHelperPresenter. onSettingSuccess and onSettingError answer groupSet only,
 * and onError answers the other two requests.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.GroupHelperInfo

interface GroupHelperView {
    fun onError(code: Int, errorMsg: String)

    fun onInfoSuc(info: GroupHelperInfo)

    fun onResetSuc()

    fun onSettingSuccess()

    fun onSettingError(code: Int, errorMsg: String)

}
