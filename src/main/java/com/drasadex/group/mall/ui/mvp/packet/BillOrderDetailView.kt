/*
 * Receives the bill order detail once the presenter has a non-null payload.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.BillOrderDetail

interface BillOrderDetailView{
    fun onDetailSuccess(loginBean: BillOrderDetail)

}
