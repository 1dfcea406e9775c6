/*
 * Holds one group's record as sixteen read-only, non-null Strings, so status flags, prices and
 * timestamps must be parsed or compared as text.
 */
package com.drasadex.group.mall.ui.mvp.bean

import java.io.Serializable

/**
 * Serializable allows Java object serialization, and equals, hashCode and copy cover all sixteen
 * properties.
 */
data class GroupInfoBean(val app_id: String,
                         val banned_status: String,
                         val created_at: String,
                         val delayed_status: String,
                         val delayed_time: String,
                         val member_protection_status: String,
                         val is_public: String,
                         val group_id: String,
                         val id: String,
                         val invite_status: String,
                         val member_status: String,
                         val name: String,
                         val packet_delay_price: String,
                         val packet_show_status: String,
                         val qrcode: String,
                         val updated_at: String) : Serializable
