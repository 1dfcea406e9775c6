/*
 * Crash order record; its log holds CrashOrderDetailLog entries in a MutableList, so contents can
 * change despite val fields.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class CrashOrderDetail(
    val alipay_name: String,
    val alipay_username: String,
    val app_id: String,
    val created_at: String,
    val id: String,
    val log: MutableList<CrashOrderDetailLog>,
    val member_id: String,
    val note: String,
    val phone: String,
    val price: String,
    val status: String,
    val updated_at: String
)
