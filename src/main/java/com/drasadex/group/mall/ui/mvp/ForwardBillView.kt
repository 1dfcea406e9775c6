/*
 * Callbacks ForwardBillPresenter uses to return results. payOrderSuccess and alipayOrderSuccess
 * accept null because the presenter forwards response data unchecked.
 */
package com.drasadex.group.mall.ui.mvp

import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface ForwardBillView {
    fun onError(code: Int, errorMsg: String)

    fun onSuccess(bean: UserMeBean)

    fun ongrantSuccess(result: String)

    fun balancePaySuccess(order_sn: String)

    fun payOrderSuccess(payBean: WxPayBean?)

    fun alipayOrderSuccess(data: String?)

}
