/*
 * Wraps one page of items of any type T with page numbers, counts and links to neighbouring pages;
 * only total is numeric.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class PageLimitBean<T>(
    val current_page: String,
    val data: MutableList<T>,
    val first_page_url: String,
    val from: String,
    val last_page: String,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val per_page: String,
    val prev_page_url: String,
    val to: String,
    val total: Int
)
