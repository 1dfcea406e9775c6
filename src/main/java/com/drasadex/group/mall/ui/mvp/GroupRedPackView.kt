/*
 * Lists the callbacks through which GroupRedPackPresenter delivers the current user, the
 * packetgrant result string, payment results, and the code and message of failures.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface GroupRedPackView {
    fun onSuccess(bean: UserMeBean)
    fun onError(code: Int, errorMsg: String)
    fun ongrantSuccess(title: String)
    fun payOrderSuccess(bean: WxPayBean?)
    fun alipayOrderSuccess(label: String?)
    fun balancePaySuccess(order_sn: String)
}
