/*
 * Carries a login result with a token and credentials; only type can be reassigned.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class WxLoginBean(
    val status: Boolean,
    val token: String,
    var type: String,
    val username: String,
    val password: String
)
