/*
 * Immutable record of a submitted complaint, compared and copied across all ten fields.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class SubmitComplainBean(
    val complain_detail: String,
    val complain_id: Int,
    val complain_pic: Any,
    val complain_time: String,
    val group_id: String,
    val created_at: String,
    val id: Int,
    val management_id: String,
    val member_id: Int,
    val updated_at: String
)
