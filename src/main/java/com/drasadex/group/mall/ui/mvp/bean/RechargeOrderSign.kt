/*
 * Six immutable Strings; price stays text, so parse it before any arithmetic.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class RechargeOrderSign(
    val created_at: String,
    val id: String,
    val order_sn: String,
    val price: String,
    val type: String,
    val updated_at: String
)
