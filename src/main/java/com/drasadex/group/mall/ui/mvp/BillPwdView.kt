/*
 * Callbacks through which BillPwdPresenter reports that a code was sent, that the password
 * changed, or that a call failed.
 */
package com.drasadex.group.mall.ui.mvp

interface BillPwdView {
    fun onCodeSuccess()

    fun onError(code: Int, errorMsg: String)

    fun onRegisterSuccess()

}
