/*
 * Receives one packet record's detail, which may be null, or an error message.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.RedDetailBean

interface RedDetailView {
    fun onRedMemberSuccess(data: RedDetailBean?, )

    fun onError(code: Int, errorMsg: String)
}
