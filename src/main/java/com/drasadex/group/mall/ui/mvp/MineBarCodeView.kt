/*
 * Declares the single callback through which MineBarCodePresenter delivers group details.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean

interface MineBarCodeView {
    fun onGroupSuccess(bean: GroupInfoBean)
}
