/*
 * Immutable record for one user in which every field is kept as a String, including balances,
 * counts, levels and ids, so any arithmetic or date handling must parse the values first.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * As a data class it compares by value across all thirty fields and offers copy for making changed
 * versions.
 */
data class UseInfo(
    val app_id: String,
    val balance: String,
    val birthday: String,
    val city: String,
    val create_time: String,
    val created_at: String,
    val gender: String,
    val growth: String,
    val history_integration: String,
    val icon: String,
    val id: String,
    val im_uuid: String,
    val integration: String,
    val job: String,
    val luckey_count: String,
    val member_level_id: String,
    val nickname: String,
    val openid: String,
    val password: String,
    val personalized_signature: String,
    val phone: String,
    val signature: String,
    val source_type: String,
    val status: String,
    val superior_id: String,
    val token: String,
    val transaction_password: String,
    val updated_at: String,
    val username: String,
    val weixin_session_key: String
)
