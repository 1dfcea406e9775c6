/*
 * Holds the four string values that the aliSetting request delivers to onAliSuccess.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class AliSettingBean(val ALI_APP_ID: String,
                          val ALI_PRIVATE_KEY: String,
                          val ALI_COMMERCIAL_ID: String,
                          val ALI_PUBLIC_KEY: String
)
