/*
 * Callbacks that AlterLepaiPresenter uses for the change result, the password check and failures.
 */
package com.drasadex.group.mall.ui.mvp

interface AlterLepaiView {
    fun onError(code: Int, errorMsg: String)
    fun onAlterSuccess()
    fun onpwdSuccess()
}
