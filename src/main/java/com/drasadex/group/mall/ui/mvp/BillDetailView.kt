/*
 * Callbacks that BillDetailPresenter uses for details, accept and return results and failures; the
 * details may arrive as null.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.BillDetailBean

interface BillDetailView {
    fun onRedDetailSuccess(data: BillDetailBean?)
    fun onRedReceiveSuccess()
    fun onRedReturedSuccess()
    fun onError(code: Int, errorMsg: String)
}
