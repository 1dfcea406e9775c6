/*
 * Callbacks that CrashHomePresenter calls for withdrawal detail, withdrawal apply, user data, and
 * failures of the first two.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.common.widget.navagation.CrashInfo
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface CrashDetailView {

    fun onWithdrawVerySuccess(data: CrashInfo)

    fun onError(code: Int, errorMsg: String)

    fun onWithdrawApplySuccess()

    fun onPwdBindSuccess(loginBean: UserMeBean)//用户信息
}
