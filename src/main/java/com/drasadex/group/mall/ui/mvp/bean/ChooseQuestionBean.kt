/*
 * Pairs a url with an integer type; equality compares both values.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class ChooseQuestionBean(val url: String, val type: Int)
