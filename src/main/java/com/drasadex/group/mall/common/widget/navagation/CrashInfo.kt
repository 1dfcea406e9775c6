/*
 * Holds a flat set of text fields; every value, including balance and the min/max price and day
 * limits, is a String.
 */
package com.drasadex.group.mall.common.widget.navagation

data class CrashInfo(
    val alipay_username: String,
    val wx_number: String,
    val balance: String,
    val day_number: String,
    val hour_number: String,
    val integer: String,
    val max_day: String,
    val max_price: String,
    val min_day: String,
    val min_price: String,
    val note: String,
    val service_price: String
)
