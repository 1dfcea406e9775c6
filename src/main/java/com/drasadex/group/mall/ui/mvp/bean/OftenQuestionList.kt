/*
 * Holds one named group of OftenQuestionHelp entries, plus an isOpen flag that can be changed
 * after construction.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class OftenQuestionList(
    val app_id: String,
    val created_at: String,
    val help_list: MutableList<OftenQuestionHelp>,
    val id: String,
    val name: String,
    var isOpen: Boolean,//是否展开
    val sort: String,
    val updated_at: String
)
