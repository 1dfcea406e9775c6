/*
 * Holds one account entry as six string fields, including nickname and icon.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class NotHyBean (
    val active: String,
    val icon: String,
    val id: String,
    val nickname: String,
    val updated_at: String,
    val username: String
)
