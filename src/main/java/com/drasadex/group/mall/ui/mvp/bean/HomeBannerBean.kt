/*
 * Describes one home banner entry as a nested AdvertiseSubject plus four String fields, with no
 * Serializable marker.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * Equality compares all five properties.
 */
data class HomeBannerBean(val advertise_subject: AdvertiseSubject,
                          val name: String,
                          val pic: String,                             //图片url
                          val subject_id: String,                      // 类型id
                          val url: String                              // 跳转地址
)
