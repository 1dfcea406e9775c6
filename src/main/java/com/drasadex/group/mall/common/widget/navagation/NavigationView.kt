/*
 * Lays out a list of items as equal-width cells, each an image above a single-line label, either
 * as one horizontal row or as a vertical stack of rows of cowSize cells. Styling comes from the
 * HomeBanner attributes, read once in init. Each setData call replaces the list and rebuilds the
 * child views from scratch. Subclasses fill each cell by overriding loadData, and cell clicks are
 * passed to listener.
 */
package com.drasadex.group.mall.common.widget.navagation

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.drasadex.group.mall.R

open class NavigationView<T>(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {
    var listener: OnHomeBannerListener<T>? = null
    private val data = mutableListOf<T>()
    private var imageSize = 0
    private var textSize = 0F
    private var textColor = 0
    private var showMore = false
    /**
     * Cells per row; when the attribute is absent it defaults to 5.
     */
    private var cowSize = 0
    private var lineSpace = 0
    private var textMargin = 0

    init {
        // All styling is read here once, so later attribute changes are not picked up; recycle
        // releases the TypedArray after the last read.
        val a = context.obtainStyledAttributes(attr, R.styleable.HomeBanner)
        imageSize = a.getDimensionPixelSize(R.styleable.HomeBanner_hb_imageSize, 0)
        textSize = a.getDimension(R.styleable.HomeBanner_hb_textSize, 0F)
        textColor = a.getColor(R.styleable.HomeBanner_hb_textColor, 0)
        showMore = a.getBoolean(R.styleable.HomeBanner_hb_showMore, true)
        cowSize = a.getInteger(R.styleable.HomeBanner_hb_cowSize, 5)
        lineSpace = a.getDimensionPixelSize(R.styleable.HomeBanner_hb_lineSpace, 0)
        textMargin = a.getDimensionPixelSize(R.styleable.HomeBanner_hb_textTopMargin, 0)
        a.recycle()
    }

    fun setData(data: List<T>) {
        // The items are copied into the internal list, and every existing child is removed before
        // the rebuild, so repeated calls do not stack cells.
        this.data.clear()
        this.data.addAll(data)
        removeAllViews()
        Log.e("==``", "$showMore=======")

        // The multi-row layout is used only when showMore is false and there are at least cowSize
        // items. For example, with cowSize 5 and 4 items, the single row is still used and padded
        // with one Space.
        if (!showMore && this.data.size >= cowSize) {
            Log.e("shit", "$showMore=======")
            reloadAll()
        } else {
            reloadSingleLine()
        }
    }

    private fun reloadSingleLine() {
        orientation = HORIZONTAL
        var dex = 0
        for (item in data) {
            // This stops one slot early to leave room for the "全部" cell. With cowSize 5 and 8
            // items, items 0–3 are added and then the "全部" cell, for 5 cells. With exactly 5
            // items, the fifth item is also replaced by "全部".
            if (dex == cowSize - 1) {
                addMore(this)
                break
            } else {
                addItem(dex++, item, this)
            }
        }
        // A short row is padded with Space views so its cells keep the same width as in a full
        // row.
        if (childCount < cowSize) {
            for (i in childCount until cowSize) {
                addEmtryView(this)
            }
        }
    }

    private fun reloadAll() {
        orientation = VERTICAL
        var dex = 0
        for (item in data) {
            addItem(dex++, item, getLayout())
        }
        // Only the last row can be short. It is padded with Space views so its cells line up under
        // the rows above.
        if (childCount > 0) {
            val layout = getChildAt(childCount - 1) as LinearLayout
            if (layout.childCount < cowSize) {
                for (i in layout.childCount until cowSize) {
                    addEmtryView(layout)
                }
            }
        }
    }

    /**
     * Returns the row for the next item: a new first row if none exists, the last row if it still
     * has room, or else a new row. With cowSize 5, the 6th item opens the second row.
     */
    private fun getLayout(): LinearLayout {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        return if (childCount <= 0) {
            LinearLayout(context).also {
                it.layoutParams = params
                addView(it)
            }
        } else {
            val layout = getChildAt(childCount - 1) as LinearLayout
            if (layout.childCount >= cowSize) {
                val row = LinearLayout(context)
                // Only rows after the first get the lineSpace gap above them.
                params.topMargin = lineSpace
                row.layoutParams = params
                addView(row)
                row
            } else {
                layout
            }
        }
    }

    /**
     * Each cell has width 0 and weight 1, so the cells in a row share its width equally. loadData
     * runs after the views are built and attached.
     */
    private fun addItem(dex: Int, item: T, layout: LinearLayout) {
        val itemLayout = LinearLayout(context).also {
            it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F)
            it.orientation = VERTICAL
            it.gravity = Gravity.CENTER
        }
        val image = ImageView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
        }
        itemLayout.addView(image)
        val text = TextView(context).also {
            it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { params ->
                params.topMargin = textMargin
            }
            // The size is applied in pixels because textSize was read with getDimension, which
            // already converts to pixels.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            it.setTextColor(textColor)
            it.setSingleLine(true)
        }
        itemLayout.addView(text)
        layout.addView(itemLayout)
        loadData(item, image, text)
        itemLayout.setOnClickListener {
            // dex is the item's position in data, captured separately for each cell.
            listener?.onHomeItemClicked(dex, item)
        }
    }

    /**
     * Hook for subclasses to bind an item to its cell's image and label; here it does nothing.
     */
    open fun loadData(item: T, image: ImageView, textView: TextView) {

    }

    /**
     * Builds the same cell shape as addItem, but with a fixed icon and label, and a click that
     * calls onHomeMore instead of onHomeItemClicked.
     */
    private fun addMore(layout: LinearLayout) {
        val itemLayout = LinearLayout(context).also {
            it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F)
            it.orientation = VERTICAL
            it.gravity = Gravity.CENTER
        }
        val image = ImageView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
        }
        itemLayout.addView(image)
        val text = TextView(context).also {
            it.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { params ->
                params.topMargin = textMargin
            }
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            it.setTextColor(textColor)
            it.setSingleLine(true)
        }
        itemLayout.addView(text)
        layout.addView(itemLayout)
        image.setImageResource(R.mipmap.ic_home_more)
        text.text = "全部"
        itemLayout.setOnClickListener {
            listener?.onHomeMore()
        }
    }

    /**
     * An empty weighted filler that takes one cell's width without content or click handling.
     */
    private fun addEmtryView(layout: LinearLayout) {
        val space = Space(context).also {
            it.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F)
        }
        layout.addView(space)
    }
}
