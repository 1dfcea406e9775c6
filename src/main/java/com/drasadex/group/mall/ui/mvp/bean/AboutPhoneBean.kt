/*
 * Holds an admin_name and a phone string as an immutable data class.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class AboutPhoneBean(val admin_name: String, val phone: String)
