/*
 * Immutable data class holding one record's fields, each a non-null String, including the three
 * price values and status, all kept as text.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class CrashRecordBean(
    val alipay_name: String,
    val alipay_username: String,
    val app_id: String,
    val arrival_price: String,
    val created_at: String,
    val id: String,
    val member_id: String,
    val note: String,
    val phone: String,
    val price: String,
    val service_price: String,
    val status: String,
    val updated_at: String
)
