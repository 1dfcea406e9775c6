/*
 * Callbacks through which SendRedPackPresenter returns profile, packet-grant and payment results,
 * and errors, to the screen.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface SendRedPackView {
    fun onSuccess(loginBean: UserMeBean)
    fun onError(code: Int, errorMsg: String)
    fun ongrantSuccess(loginBean: String)
    fun payOrderSuccess(data: WxPayBean?)
    fun balancePaySuccess(order_sn: String)
    fun alipayOrderSuccess(data: String?)
}
