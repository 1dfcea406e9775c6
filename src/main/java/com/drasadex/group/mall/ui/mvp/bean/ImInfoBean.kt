/*
 * Groups eleven values, ten non-null strings and one Boolean star_status; data-class equality
 * compares all eleven.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class ImInfoBean(
    val city: String,
    val common_group_count: String,
    val gender: String,
    val id: String,
    val nickname: String,
    val icon: String,
    val remark_name: String,
    val personalized_signature: String,
    val l_id: String,
    val phone: String,
    val star_status: Boolean
)
