package com.drasadex.group.mall.ui.mvp.bean

/**
 * 红包开启状态信息
 */
data class RedOpenStateBean(
    val desc: String,
    val status: Int,
    val title: String
)
