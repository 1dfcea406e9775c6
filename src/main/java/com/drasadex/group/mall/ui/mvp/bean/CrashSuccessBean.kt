/*
 * Has the same shape as CrashRecordBean but without app_id, note or status, and with id and
 * member_id typed as Int.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class CrashSuccessBean(
    val alipay_name: String,
    val alipay_username: String,
    val arrival_price: String,
    val created_at: String,
    val id: Int,
    val member_id: Int,
    val phone: String,
    val price: String,
    val service_price: String,
    val updated_at: String
)
