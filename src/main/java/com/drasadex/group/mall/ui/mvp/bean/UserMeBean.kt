/*
 * Holds one user's profile as an immutable value: contact details, balance, payment-account names
 * and several status flags. It implements Java Serializable, so it can be passed whole where a
 * Serializable is accepted.
 */
package com.drasadex.group.mall.ui.mvp.bean

import java.io.Serializable

/**
 * Every property is a non-null val and must be supplied at construction. The balance is a String,
 * so arithmetic needs parsing first. Some status flags are Boolean and others String, so they are
 * checked differently.
 */
data class UserMeBean(
    val city: String,
    val gender: String,
    val icon: String,
    val id: String,
    val identity: String,
    val l_id: String,
    val wx_status: Boolean,
    val ali_status: Boolean,
    val qrcode: String,
    val personalized_signature: String,
    val nickname: String,
    val balance: String,
    val phone: String,
    val alipay_username: String,
    val alipay_name: String,
    val signature: String,
    val lp_status: String,//是否是联盟
    val phone_status: String,//是否是手机
    val group_status: String,
    val qrcode_status: String,
    val wx_number: String,
    val wx_name: String,
    val business_status: String,
    val lp_amend_status: Boolean,//修改下联盟商家名称
    val transaction_status: Boolean

) : Serializable {
}
