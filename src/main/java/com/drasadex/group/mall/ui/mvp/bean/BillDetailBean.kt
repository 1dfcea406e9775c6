/*
 * Holds one bill entry's amount, status and timestamps, all as strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class BillDetailBean(
    val created_at: String,
    val id: String,
    val price: String,
    val receipt_time: String,
    val refund_time: String,
    val status: String
)
