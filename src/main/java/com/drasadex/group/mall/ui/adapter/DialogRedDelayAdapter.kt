/*
 * Renders RedDlybean options as single text cells in a dialog list and highlights any item whose
 * isChoose flag is set.
 */
package com.drasadex.group.mall.ui.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.RedDlybean

class DialogRedDelayAdapter :
    BaseQuickAdapter<RedDlybean, BaseViewHolder>(R.layout.dialog_item_red_delay) {
    override fun convert(holder: BaseViewHolder, item: RedDlybean) {
        holder.setText(R.id.tvItem, item.name)
        // Both branches set the background and text color, so a recycled cell never keeps the
        // selected style. Each row reads only its own flag, so several items can appear chosen at
        // once.
        if (item.isChoose) {
            holder.setBackgroundColor(R.id.tvItem, Color.parseColor("#5E81FF"))
            holder.setTextColor(R.id.tvItem, Color.WHITE)
        } else {
            holder.setBackgroundColor(R.id.tvItem, Color.WHITE)
            holder.setTextColor(R.id.tvItem, Color.parseColor("#A8A8AA"))
        }
    }
}
