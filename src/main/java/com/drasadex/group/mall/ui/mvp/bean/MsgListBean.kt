/*
 * Holds one message list record; its ids, status, value and timestamps are all kept as strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class MsgListBean (
    val app_id: String,
    val collect_id: String,
    val collect_name: String,
    val created_at: String,
    val id: String,
    val member_id: String,
    val status: String,
    val updated_at: String,
    val value: String
)
