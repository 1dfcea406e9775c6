/*
 * Holds just two non-null String values: alipay_username and wx_number.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class CrashVeryBean(
    val alipay_username: String,
    val wx_number: String
)
