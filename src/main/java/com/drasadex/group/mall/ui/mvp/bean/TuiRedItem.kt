/*
 * Immutable record of an order number, price, returned price, type and related Member.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class TuiRedItem(
    val created_at: String,
    val id: String,
    val member: Member,
    val originators_id: String,
    val order_sn: String,
    val price: String,
    val returned_price: String,
    val type: String
)
