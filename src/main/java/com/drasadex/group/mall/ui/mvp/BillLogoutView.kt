/*
 * Callbacks that BillLogoutPresenter uses to report the logoff result or a failure.
 */
package com.drasadex.group.mall.ui.mvp

interface BillLogoutView {
    fun onVerySuccess()
    fun onError(code: Int, errorMsg: String)
}
