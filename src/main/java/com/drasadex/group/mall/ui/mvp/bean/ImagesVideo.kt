/*
 * Pairs an Int type code with a non-null url string.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class ImagesVideo(
    val type: Int,
    val url: String
)
