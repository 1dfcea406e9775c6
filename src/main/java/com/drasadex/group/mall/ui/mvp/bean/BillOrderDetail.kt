/*
 * Immutable bill order record whose data-class equality and copy cover all twelve fields.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * Price and timestamps stay Strings.
 */
data class BillOrderDetail(
    val app_id: String,
    val created_at: String,
    val id: String,
    val member_id: String,
    val goods_id: String,
    val order_id: String,
    val price: String,
    val status: String,
    val title: String,
    val type: String,
    val updated_at: String,
    val value: String
)
