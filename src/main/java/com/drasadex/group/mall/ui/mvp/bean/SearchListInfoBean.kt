/*
 * Holds a nickname, username, remark name and icon, all as non-null strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class SearchListInfoBean(
    val nickname: String,
    val username: String,
    val remark_name: String,
    val icon: String
)
