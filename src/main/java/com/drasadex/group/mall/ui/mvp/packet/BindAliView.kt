/*
 * Screen callbacks for BindAliPresenter, with errors split between a general path and one for the
 * account check.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface BindAliView{
    fun onError(code: Int, msg: String)
    fun onWithdrawVeryError(code: Int, msg: String)
    fun onWithdrawVerySuccess()
    fun BindAli()
    fun onPwdBindSuccess(loginBean: UserMeBean)
    fun onCodeSuccess()
}
