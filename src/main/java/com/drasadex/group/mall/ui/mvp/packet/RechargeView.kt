/*
 * Callback contract for recharge results: an error code and message, a signed recharge order, or
 * WeChat or Alipay payment data.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.ui.mvp.bean.RechargeOrderSign

interface RechargeView {
    fun onError(code: Int, errorMsg: String)
    fun rechargeSuccess(orderSn: RechargeOrderSign)
    fun payOrderSuccess(data1: WxPayBean?)
    fun alipayOrderSuccess(data1: String?)
}
