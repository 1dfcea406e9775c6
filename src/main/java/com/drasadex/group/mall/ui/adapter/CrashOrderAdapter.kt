/*
 * Lists CrashRecordBean records in the item_bill_order row: a fixed prefix plus alipay_username,
 * the price after a minus sign, the time and an optional note. A status label takes both its text
 * and its color from the status string.
 */
package com.drasadex.group.mall.ui.adapter

import android.graphics.Color
import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.CrashRecordBean

class CrashOrderAdapter :
    BaseQuickAdapter<CrashRecordBean, BaseViewHolder>(R.layout.item_bill_order) {
    override fun convert(holder: BaseViewHolder, item: CrashRecordBean) {
        holder.setText(R.id.tvMsg, "提现到-${item.alipay_username}")
        // The literal "-" is joined in front of price exactly as price converts to text.
        holder.setText(R.id.tvPrice, "-" + item.price)
        holder.setText(R.id.tvTime, item.created_at)
        // Both branches set tvDes visibility, so a recycled row never keeps an older note's state.
        if (!TextUtils.isEmpty(item.note)) {
            holder.setText(R.id.tvDes, item.note)
            holder.setGone(R.id.tvDes,false)
        }else{
            holder.setGone(R.id.tvDes,true)
        }
        // Each of the five known status strings sets its own label text and color. Statuses 0, 1
        // and 2 each get a distinct color, and -1 and -2 share one. Any other value leaves tvType
        // as it was last bound.
        when (item.status) {
            "0" -> {
                holder.setText(R.id.tvType, "审核中")
                holder.setTextColor(R.id.tvType, Color.parseColor("#FFAB5E"))
            }
            "1" -> {
                holder.setText(R.id.tvType, "待打款")
                holder.setTextColor(R.id.tvType, Color.parseColor("#5E81FF"))
            }
            "2" -> {
                holder.setText(R.id.tvType, "提现成功")
                holder.setTextColor(R.id.tvType, Color.parseColor("#27AE60"))
            }
            "-1" -> {
                holder.setText(R.id.tvType, "审核失败")
                holder.setTextColor(R.id.tvType, Color.parseColor("#FF5977"))
            }
            "-2" -> {
                holder.setText(R.id.tvType, "提现失败")
                holder.setTextColor(R.id.tvType, Color.parseColor("#FF5977"))
            }
        }
    }
}
