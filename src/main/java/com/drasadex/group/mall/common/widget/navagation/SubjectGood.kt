/*
 * Holds one product's fields, all as plain strings, including several price fields, a picture, a
 * promotion type and a subtitle.
 */
package com.drasadex.group.mall.common.widget.navagation

data class SubjectGood(
    val id: String,
    val member_name: String,
    val member_price: String,
    val name: String,
    val original_price: String,
    val pic: String,
    val price: String,
    val promotion_price: String,
    val promotion_type: String,
    val sub_title: String
)
