/*
 * Binds red packets into the shared detail layout, here showing the lead action view, a type label
 * chosen from the type code and the remaining amount; taps on tvTuiLead arrive as child clicks.
 */
package com.drasadex.group.mall.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.ViewUtils
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem

class RedNotItemAdapter : BaseQuickAdapter<TuiRedItem, BaseViewHolder>(R.layout.item_red_detail){
    init {
        addChildClickViewIds(R.id.tvTuiLead)
    }

    override fun convert(holder: BaseViewHolder, item: TuiRedItem) {
        holder.setVisible(R.id.tvTuiLead,true)
        val ivitemUserhead = holder.getView<ImageView>(R.id.ivitem_userhead)
        ImageUtils.loadImage(item.member.icon, ivitemUserhead)
        holder.setText(R.id.tvItemUserName,item.member.nickname)
        holder.setText(R.id.tvItemPrice,item.price)
        // type is a string parsed with toInt, so a non-numeric value throws; only codes 0 to 3 map
        // to labels: group lucky-draw, group exclusive, group normal and personal packet.
        when (item.type.toInt()) {
            0 -> {
                holder.setText(R.id.tvType,"群拼手气红包")
            }
            1 -> {
                holder.setText(R.id.tvType,"群专属红包")
            }
            2 -> {
                holder.setText(R.id.tvType,"群普通红包")
            }
            3 -> {
                holder.setText(R.id.tvType,"个人红包")
            }
        }
        // returned_price is parsed to Double and passed through ViewUtils.format before it is
        // shown after the remaining prefix.
        holder.setText(R.id.tvShengYu,"剩余：${ViewUtils.format(item.returned_price.toDouble())}")
        holder.setText(R.id.tvTime,"发起时间：${item.created_at}")
    }
}
