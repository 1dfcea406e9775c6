/*
 * Callbacks for BindPhonePresenter; both binding requests report success through BindAli.
 */
package com.drasadex.group.mall.ui.mvp.packet

interface BindPhoneView{
    fun onError(code: Int, msg: String)
    fun BindAli()
    fun onCodeSuccess()
}
