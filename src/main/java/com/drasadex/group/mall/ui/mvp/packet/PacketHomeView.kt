/*
 * Callbacks for PacketHomePresenter: the withdrawVery result with its echoed type, that call's
 * failure, and user data.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.CrashVeryBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface PacketHomeView {


    fun onWithdrawVerySuccess(type: Int,data: CrashVeryBean?)
    fun onWithdrawVeryError(code: Int, errorMsg: String)//账号验证失败

    fun onPacketSuccess(loginBean: UserMeBean)

}
