/*
 * Receives clicks from NavigationView cells. onHomeMore has an empty default, so only
 * onHomeItemClicked must be implemented.
 */
package com.drasadex.group.mall.common.widget.navagation

interface OnHomeBannerListener<T> {
    fun onHomeItemClicked(position: Int, item: T)
    fun onHomeMore() {

    }
}
