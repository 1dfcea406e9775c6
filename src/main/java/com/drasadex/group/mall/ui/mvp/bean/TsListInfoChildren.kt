/*
 * Immutable child entry with the parent type's fields except children and isOpen.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class TsListInfoChildren(
    val app_id: Int,
    val created_at: String,
    val id: Int,
    val sort: Int,
    val superior_id: Int,
    val title: String,
    val updated_at: String
)
