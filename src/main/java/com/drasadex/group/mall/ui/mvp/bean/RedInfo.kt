package com.drasadex.group.mall.ui.mvp.bean

/**
 * 红包信息
 */
data class RedInfo(
    val app_id: Int,
    val created_at: String,
    val group_id: Long,
    val id: Int,
    val member_id: Int,
    val number: Int,
    val order_sn: String,
    val originators_id: Int,
    val period_time: String,
    val price: String,
    val received_number: Int,
    val received_price: String,
    val record_id: String,
    val status: Int,
    val title: String,
    val type: Int,
    val updated_at: String
)
