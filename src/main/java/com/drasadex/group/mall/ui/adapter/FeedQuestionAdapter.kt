/*
 * Shows one row per FeedQuestionItem: a status icon, a status label and the creation time after a
 * fixed label.
 */
package com.drasadex.group.mall.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionItem

class FeedQuestionAdapter :
    BaseQuickAdapter<FeedQuestionItem, BaseViewHolder>(R.layout.item_feed_quesition) {
    override fun convert(holder: BaseViewHolder, item: FeedQuestionItem) {
        // Only status "1" picks the answered icon and label. Every other value, null included,
        // gets the pending ones.
        if (item.status == "1") {
            holder.setImageResource(R.id.ivType,R.mipmap.ic_had_anwser)
            holder.setText(R.id.tvType,"已回复")
        }else{
            holder.setImageResource(R.id.ivType,R.mipmap.ic_no_anwser)
            holder.setText(R.id.tvType,"待回复")
        }
        holder.setText(R.id.tvDate, "反馈时间：${item.created_at}")
    }
}
