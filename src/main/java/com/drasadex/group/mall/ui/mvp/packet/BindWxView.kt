/*
 * Callbacks that BindWxPresenter calls on its view for the code request, binding, the wx_number
 * check and user data.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface BindWxView {

    fun onCodeSuccess()
    fun BindAli()

    fun onError(code: Int, errorMsg: String)

    fun onWithdrawVerySuccess()//账号验证

    fun onWithdrawVeryError(code: Int, errorMsg: String)//账号验证失败

    fun onPwdBindSuccess(loginBean: UserMeBean)//用户信息
}
