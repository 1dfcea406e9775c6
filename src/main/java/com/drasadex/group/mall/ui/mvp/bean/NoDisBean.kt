/*
 * Holds one account record in which id and the three notification_no_disturbing fields are
 * integers, while every other field is a string.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class NoDisBean (
    val activated: String,
    val created_at: String,
    val current_username: String,
    val id: Int,
    val notification_no_disturbing: Int,
    val notification_no_disturbing_end: Int,
    val notification_no_disturbing_start: Int,
    val type: String,
    val updated_at: String,
    val username: String
)
