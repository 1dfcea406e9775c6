/*
 * Shows collected messages as rows with the sender name, the content and the time. Taps on a row
 * go to a listener the host sets, and taps on tv_delete go through the base adapter's child-click
 * mechanism.
 */
package com.drasadex.group.mall.ui.adapter

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.MsgListBean

class MsgCollectAdapter : BaseQuickAdapter<MsgListBean, BaseViewHolder>(R.layout.item_msg_collect){
    private var onItemClick: OnSubItemClickListener? = null
    init {
        addChildClickViewIds(R.id.tv_delete)
    }

    interface OnSubItemClickListener {
        fun OnItemClick(position: Int)
    }

    fun setOnItemClick(onItemClick: OnSubItemClickListener) {
        this.onItemClick = onItemClick
    }
    override fun convert(holder: BaseViewHolder, item: MsgListBean) {
        // Uses the nickname from DemoHelper's user info when it has an entry for collect_name;
        // otherwise shows the raw collect_name.
        if (DemoHelper.getInstance().getUserInfo(item.collect_name) != null){
            holder.setText(R.id.tvName, DemoHelper.getInstance().getUserInfo(item.collect_name ).nickname)
        }else{
            holder.setText(R.id.tvName, item.collect_name )
        }
        // The listener is read when the click happens, so it can be set after binding;
        // adapterPosition is read then too and may be NO_POSITION while the row is being removed.
        holder.getView<ConstraintLayout>(R.id.contentMsgHomeView).setOnClickListener {
            onItemClick?.OnItemClick(holder.adapterPosition)
        }
        holder.setText(R.id.tvHomeMsgContent, item.value )
        holder.setText(R.id.tvTime, item.created_at)
    }
}
