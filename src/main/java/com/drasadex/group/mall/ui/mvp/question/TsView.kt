/*
 * View side of TsPresenter: receives the ts list, or an error code and message.
 */
package com.drasadex.group.mall.ui.mvp.question

import com.drasadex.group.mall.ui.mvp.bean.TsListInfo

interface TsView {
    fun onError(code: Int, errorMsg: String)
    fun onSuccess(loginBean: List<TsListInfo>?)
}
