/*
 * Binds refundable red packets into rows with the member's avatar and nickname, the price, the
 * returnable amount and the creation time; taps on tvTuiAct arrive as child clicks registered in
 * init.
 */
package com.drasadex.group.mall.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.ViewUtils
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem

class RedTuiItemAdapter : BaseQuickAdapter<TuiRedItem, BaseViewHolder>(R.layout.item_red_tui){

    init {
        addChildClickViewIds(R.id.tvTuiAct)
    }

    override fun convert(holder: BaseViewHolder, item: TuiRedItem) {
        val ivitemUserhead = holder.getView<ImageView>(R.id.ivitem_userhead)
        ImageUtils.loadImage(item.member.icon, ivitemUserhead)
        holder.setText(R.id.tvItemUserName,item.member.nickname)
        holder.setText(R.id.tvItemPrice,item.price)
        holder.setText(R.id.tvTui,"可退回：${ViewUtils.format(item.returned_price.toDouble())}")
        holder.setText(R.id.tvTime,"发起时间：${item.created_at}")
    }
}
