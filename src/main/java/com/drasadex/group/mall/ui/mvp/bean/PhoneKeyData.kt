/*
 * Groups a username, password and token as three read-only strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class PhoneKeyData(
    val password: String,
    val token: String,
    val username: String
)
