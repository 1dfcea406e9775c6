/*
 * One log entry: status, note and username tied to a withdraw_id, all as Strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class CrashOrderDetailLog(
    val app_id: String,
    val created_at: String,
    val id: String,
    val note: String,
    val status: String,
    val updated_at: String,
    val username: String,
    val withdraw_id: String
)
