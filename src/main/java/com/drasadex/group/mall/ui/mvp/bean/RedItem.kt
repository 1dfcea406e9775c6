package com.drasadex.group.mall.ui.mvp.bean

/**
 * 红包被领取信息
 */
data class RedItem(
    val app_id: String,
    val created_at: String,
    val group_id: String,
    val id: String,
    val member: Member,
    val member_id: String,
    val status: String,
    val updated_at: String
)
