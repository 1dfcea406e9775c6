/*
 * Records one packet log entry with its member, its originator id, and its price and status as
 * strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class PacketLog(
    val app_id: String,
    val created_at: String,
    val id: String,
    val member: Member,
    val member_id: String,
    val originators_id: String,
    val packet_id: String,
    val price: String,
    val status: String,
    val updated_at: String
)
