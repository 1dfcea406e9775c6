/*
 * Holds one help entry of title, value, category, sort and timestamps, all as strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class OftenQuestionHelp (
    val app_id: String,
    val category_id: String,
    val created_at: String,
    val id: String,
    val sort: String,
    val title: String,
    val updated_at: String,
    val value: String
)
