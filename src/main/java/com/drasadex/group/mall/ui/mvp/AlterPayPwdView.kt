/*
 * Callbacks that AlterPayPwdPresenter uses for the check result, the update result and failures.
 */
package com.drasadex.group.mall.ui.mvp

interface AlterPayPwdView {
    fun onVerySuccess()
    fun onError(code: Int, errorMsg: String)
    fun onUpdateSuccess()
}
