/*
 * Callbacks TuiRedActivity implements: a page of items with its total count, a finished return, or
 * an error code with a message.
 */
package com.drasadex.group.mall.ui

import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem

interface TuiRedView {
    fun onError(code: Int, errorMsg: String)

    fun onRedMemberSuccess(count: Int, data: MutableList<TuiRedItem>?)

    fun onRedMemberNotSuccess(item: TuiRedItem)
}
