/*
 * Fills one row of a red packet detail list from a PacketLog: the member's avatar and nickname,
 * the price, and two timestamps. It hides the return-action and remaining-amount views, which the
 * shared item layout also contains.
 */
package com.drasadex.group.mall.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.PacketLog

class RedDetailItemAdapter : BaseQuickAdapter<PacketLog, BaseViewHolder>(R.layout.item_red_detail){
    override fun convert(holder: BaseViewHolder, item: PacketLog) {
        val ivitemUserhead = holder.getView<ImageView>(R.id.ivitem_userhead)
        ImageUtils.loadImage(item.member.icon, ivitemUserhead)
        holder.setText(R.id.tvItemUserName,item.member.nickname)
        // The price is concatenated as text after the yuan sign, so "5.00" shows as ¥5.00 with no
        // reformatting.
        holder.setText(R.id.tvItemPrice,"¥"+item.price)
        holder.setText(R.id.tvType,item.updated_at)
        holder.setText(R.id.tvTime,"红包发起时间：${item.created_at}")
        holder.setVisible(R.id.tvTuiAct,false)
        holder.setVisible(R.id.tvShengYu,false)
    }
}
