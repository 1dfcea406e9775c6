/*
 * NotRedActivity implements these callbacks, and its onError serves both the page request and the
 * single-packet action.
 */
package com.drasadex.group.mall.ui

import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem

/**
 * Callbacks of NotRedPresenter: a page of the group's unclaimed red packets, and the outcome of
 * acting on one of them.
 */
interface NotRedView {
    fun onRedMemberSuccess(count: Int, data: List<TuiRedItem>?)

    fun onError(code: Int, errorMsg: String)

    fun onRedLeadMemberSuccess()
}
