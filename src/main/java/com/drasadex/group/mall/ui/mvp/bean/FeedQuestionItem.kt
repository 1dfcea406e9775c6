/*
 * Immutable holder for a question record with the same fourteen String fields, in the same order,
 * as FeedQuestionDetail.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * It is a separate type, so it never equals a FeedQuestionDetail holding identical values.
 */
data class FeedQuestionItem(
        val app_id: String,
        val created_at: String,
        val id: String,
        val is_deleted: String,
        val member_id: String,
        val member_name: String,
        val phone: String,
        val pic: String,
        val revert_detail: String,
        val revert_pic: String,
        val revert_time: String,
        val status: String,
        val text: String,
        val updated_at: String
)
