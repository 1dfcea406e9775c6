/*
 * Wraps a nested Member with three strings; equality includes Member.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class MemberData(
    val  created_at:String,
    val id:String,
    val member:Member,
    val member_id:String)
