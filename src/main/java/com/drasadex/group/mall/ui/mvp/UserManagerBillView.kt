/*
 * Callbacks through which UserManagerBillPresenter returns results, with one success method per
 * request, a shared onError, and onBindError used only for binding.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.AliSettingBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBean
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean

interface UserManagerBillView {
    fun onSuccess(loginBean: UserMeBean)
    fun onError(code: Int, msg: String)
    /**
     * type is "1" when called from wxLogin and "2" when called from aliLogin.
     */
    fun onLoginSuccess(type: String, loginBean: WxLoginBean)
    fun onBindSuccess(data: WxLoginBindBean)
    fun onBindError(code: Int, msg: String)
    fun onAliSuccess(loginBean: AliSettingBean)

}
