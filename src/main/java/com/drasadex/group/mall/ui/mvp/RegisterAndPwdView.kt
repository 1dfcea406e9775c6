/*
 * Callbacks for SMS, cryptogram and binding results; the two onBindSuccess overloads serve
 * different requests.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean

interface RegisterAndPwdView {
    fun onSuccess()
    fun onBindSuccess(data: WxLoginBindBean)
    fun onError(code: Int, errorMsg: String)
    fun onBindError(code: Int, errorMsg: String)
    fun onBindSuccess()
}
