/*
 * Immutable holder for one friend entry's account and display fields, compared and copied across
 * all nine properties.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class StartFriendItem(
    val activated: Boolean,
    val avatarUrl: String,
    val created: String,
    val modified: String,
    val nickname: String,
    val type: String,
    val remark_name:String,
    val username: String,
    val uuid: String
)
