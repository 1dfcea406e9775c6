/*
 * Holds one recommended product as the server sends it, with every price field kept as a string.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class YouMayAlsoBean (
        val id:String,
        val member_name:String,
        val member_price:String,
        val name:String,
        val original_price:String,
        val pic:String,
        val price:String,
        val promotion_price:String,
        val sub_title:String,
)
