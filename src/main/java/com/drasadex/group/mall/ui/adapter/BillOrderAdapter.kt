/*
 * Binds each BillOrder to one row of the item_bill_order1 layout: title, price, creation time, an
 * optional description and a head image loaded through ImageUtils.
 */
package com.drasadex.group.mall.ui.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.BillOrder

class BillOrderAdapter :
    BaseQuickAdapter<BillOrder, BaseViewHolder>(R.layout.item_bill_order1) {

    override fun convert(holder: BaseViewHolder, item: BillOrder) {
        holder.setText(R.id.tvMsg, item.title)
        if (item.type == "-1" || item.type == "2") {
            holder.setText(R.id.tvPrice, item.price.toString())
        } else {
            holder.setText(R.id.tvPrice, item.price.toString())
        }
        holder.setText(R.id.tvTime, item.created_at)
        // Null and empty values both count as empty. tvDes is collapsed with setGone, so a row
        // without a value takes no space. Both branches set visibility because recycled holders
        // keep the previous row's state.
        if (!TextUtils.isEmpty(item.value)) {
            holder.setGone(R.id.tvDes, false)
            holder.setText(R.id.tvDes, item.value)
        } else {
            holder.setGone(R.id.tvDes, true)
        }
        // setVisible(false) leaves tvType invisible but still taking its space, unlike setGone.
        holder.setVisible(R.id.tvType, false)
        // item.img goes into ivHead, with the mipmap logo as the resource argument.
        ImageUtils.loadImage(item.img, R.mipmap.em_logo_uidemo, holder.getView(R.id.ivHead))

    }
}
