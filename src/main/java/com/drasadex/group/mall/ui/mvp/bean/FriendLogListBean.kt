package com.drasadex.group.mall.ui.mvp.bean

/**
 * All fields are non-null Strings, so ids and status compare as text.
 */
data class FriendLogListBean(
    val friend_icon: String,
    val friend_id: String,
    val friend_name: String,
    val id: String,
    val remark: String,
    val status: String,
    /** AddFriendInfoActivity.TYPE_APPLY_SEND for a request sent, TYPE_APPLY_RECEIVE for one received. */
    val type: Int
)
