/*
 * Callbacks for the paged bill list: one for a page of results, one for failures.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.BillOrder
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean

interface BillOrderView{
    fun onError(code: Int, errorMsg: String)
    fun onWithdrawApplySuccess(data: PageLimitBean<BillOrder>)

}
