/*
 * Detail record of thirteen fields, with amounts and counts all held as Strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class RedDetailBean(
    val draw_price: String,
    val group_id: String,
    val status: String,
    val id: String,
    val desc: String,
    val icon: String,
    val nickname: String,
    val number: String,
    val originators_id: String,
    val packet_log: MutableList<PacketLog>,
    val price: String,
    val received_number: String,
    val received_price: String
)
