/*
 * Carries one app version record, with separate Android and iOS version and URL fields.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * All properties are non-null, and the flag-like fields are plain Int values.
 */
data class AppVersionBean(
    val an_uni_url: String,
    val an_url: String,
    val an_version: String,
    val content: String,
    val created_at: String,
    val hot_update: Int,
    val hot_url: String,
    val id: Int,
    val ios_uni_url: String,
    val ios_url: String,
    val ios_version: String,
    val logo: String,
    val mandatory_upgrade: Int,
    val update_content: String,
    val updated_at: String,
    val whetherTheStorePopsUp: Int
)
