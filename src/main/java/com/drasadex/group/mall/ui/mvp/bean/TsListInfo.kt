/*
 * Holds one titled entry with its children, where isOpen and the child list can change after
 * creation.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class TsListInfo(
    val app_id: Int,
    val children: MutableList<TsListInfoChildren>,
    val created_at: String,
    val id: Int,
    var isOpen: Boolean,
    val sort: Int,
    val superior_id: Int,
    val title: String,
    val updated_at: String
)
