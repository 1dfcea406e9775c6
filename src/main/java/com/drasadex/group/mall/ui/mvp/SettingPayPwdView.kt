/*
 * Callbacks for the payment-password screen: code sent, password set, or failure.
 */
package com.drasadex.group.mall.ui.mvp

interface SettingPayPwdView {
    fun onSuccess()
    fun onCodeSuccess()
    fun onError(code: Int, errorMsg: String)
}
