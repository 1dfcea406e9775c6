/*
 * Bundles four non-null strings with a nested, required UseInfo value.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class LoginData(
    val access_token: String,
    val expires_in: String,
    val token_type: String,
    val password: String,
    val user: UseInfo
)
