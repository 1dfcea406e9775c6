/*
 * Declares the single callback through which MineBarPresenter delivers the user profile.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.UserMeBean

interface MineBarVIew {
    fun onPersonSuccess(bean: UserMeBean)
}
