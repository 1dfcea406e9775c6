/*
 * Holds one identity record as eleven non-null, read-only Strings, including the front and reverse
 * identity picture fields.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * Unlike GroupInfoBean, this class is not Serializable.
 */
data class IdDetailInfo(val app_id: String,
                        val  name : String,
                  val created_at: String,
                  val id: String,
                  val identity_code: String,
                  val identity_front_pic: String,
                  val identity_reverse_pic: String,
                  val member_id: String,
                  val phone: String,
                  val sex: String,
                  val updated_at: String)
