/*
 * One navigation entry: HomeClsNavView shows name as its label and icon as its image.
 */
package com.drasadex.group.mall.common.widget.navagation

data class HomeClsBeanItem(
    val icon: String,
    val id: String,
    val name: String
)
