/*
 * Holds one entry's description and ImagesVideo list plus a separate reply description and reply
 * list, with status and is_deleted stored as Int.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class FeedDetailBean(
    val created_at: String,
    val description: String,
    val id: Int,
    val images_video: List<ImagesVideo>,
    val is_deleted: Int,
    val member_id: Int,
    val reply_description: String,
    val reply_images_video: List<ImagesVideo>,
    val status: Int,
    val updated_at: String
)
