package com.drasadex.group.mall.ui.mvp.bean

/**
 * 收藏消息返回
 **/
data class MsgCollectResultBean(
    val collect_id: String,
    val created_at: String,
    val id: String,
    val member_id: String,
    val status: String,
    val updated_at: String,
    val value: String
)
