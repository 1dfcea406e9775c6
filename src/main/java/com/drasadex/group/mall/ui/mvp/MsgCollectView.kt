/*
 * Callbacks for a view showing a paged MsgListBean list: load success or error, and delete success
 * or error.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.MsgListBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean

interface MsgCollectView {
    fun onSuccess(loginBean: PageLimitBean<MsgListBean>, )
    fun onError(code: Int, errorMsg: String)
    fun onDelSuccess()
    fun onDelError(code: Int, errorMsg: String)
}
