/*
 * Callbacks for registration, password change, binding with its WxLoginBindBean payload, and
 * errors, which are reported separately for binding.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean

interface RegisterAndVerifyView {
    fun onSuccess()
    fun onBindSuccess(data: WxLoginBindBean)
    fun onError(code: Int, errorMsg: String)
    fun onRegisterSuccess()
    fun onBindError(code: Int, errorMsg: String)
}
