/*
 * Carries a bind result: status flag, access token, username and password, all read-only.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class WxLoginBindBean(
    val status: Boolean,
    val access_token: String,
    val username: String,
    val password: String
)
