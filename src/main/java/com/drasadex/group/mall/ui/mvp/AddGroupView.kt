package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean

/**
 * Callbacks from AddGroupPresenter. onSuccess never receives a null group.
 */
interface AddGroupView {
    fun onSuccess(data: GroupInfoBean)
    fun onAddSuccess()
}
