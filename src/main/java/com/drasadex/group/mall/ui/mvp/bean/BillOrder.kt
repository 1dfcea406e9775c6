/*
 * Describes one bill order record: every field is a non-null String except red_packet, which nests
 * a RedInfo.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class BillOrder(
    val app_id: String,
    val created_at: String,
    val id: String,
    val member_id: String,
    val img: String,
    val price: String,
    val status: String,
    val title: String,
    val type: String,
    val red_packet: RedInfo,
    val updated_at: String,
    val value: String
)
