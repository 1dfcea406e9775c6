/*
 * Immutable record whose eight fields, ids and timestamps included, are all Strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class QuestionCommit(
    val created_at: String,
    val id: String,
    val member_id: String,
    val member_name: String,
    val phone: String,
    val pic: String,
    val text: String,
    val updated_at: String
)
