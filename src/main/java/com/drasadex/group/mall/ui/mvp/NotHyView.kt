/*
 * Receives NotHyPresenter's outcome: a total with one page of rows, or an error.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.NotHyBean

interface NotHyView {
    fun onSuccess(total: Int, data: List<NotHyBean>?)
    fun onError(code: Int, errorMsg: String)
}
