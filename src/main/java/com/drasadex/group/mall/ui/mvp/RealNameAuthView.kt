/*
 * Callbacks for the identity submission result, the stored identity details, and errors with their
 * code.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.IdDetailInfo

interface RealNameAuthView {
    fun onRedMemberSuccess(data: Any?, )
    fun onDetailMemberSuccess(data: IdDetailInfo?,)
    fun onError(code: Int, errorMsg: String)
}
