/*
 * Holds an integer id, a pic string and an untyped album_pics value.
 */
package com.drasadex.group.mall.common.widget.navagation

data class SubjectList(
    val album_pics: Any,
    val id: Int,
    val pic: String
)
