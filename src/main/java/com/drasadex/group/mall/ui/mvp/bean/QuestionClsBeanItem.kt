/*
 * Pairs a category's QuestionBean.DataBean items with an isOpen flag; the items list can be
 * reassigned.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class QuestionClsBeanItem(
    val id: Int,//分类
    val name: String,//分类名称
    var itemData: List<QuestionBean.DataBean>, //分类子项
    var isOpen: Boolean
)
