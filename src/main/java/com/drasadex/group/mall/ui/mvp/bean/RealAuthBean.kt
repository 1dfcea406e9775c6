/*
 * Three immutable String fields; data class equality compares all three.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class RealAuthBean(
    val status: String,
    val ios_version: String,
    val an_status: String
)
