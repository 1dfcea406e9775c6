/*
 * Immutable holder for an assistant's id, name, token and assistant_status, all non-null Strings.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class GroupHelperInfo(
        val assistant_status: String,
        val id: String,
        val name: String,
        val token: String
)
