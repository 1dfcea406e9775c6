/*
 * Fills each cell of the generic NavigationView from a HomeClsBeanItem, loading the image through
 * ImageUtils and showing name as the label text.
 */
package com.drasadex.group.mall.common.widget.navagation

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R

class HomeClsNavView(context: Context, attr: AttributeSet?) :
    NavigationView<HomeClsBeanItem>(context, attr) {
    override fun loadData(item: HomeClsBeanItem, image: ImageView, textView: TextView) {
        super.loadData(item, image, textView)
        // An entry named "全部" gets the built-in ic_home_more icon instead of its own icon,
        // matching the cell that addMore builds.
        if (item.name == "全部") {
            ImageUtils.loadImage(R.mipmap.ic_home_more, image)
        } else {
            ImageUtils.loadImage(item.icon, image)
        }
        textView.text = item.name
    }
}
