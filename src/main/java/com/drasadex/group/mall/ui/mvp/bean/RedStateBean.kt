/*
 * Holds a status code with a title and description, the same fields as RedOpenStateBean.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class RedStateBean(
    val desc: String,
    val status: Int,
    val title: String
)
