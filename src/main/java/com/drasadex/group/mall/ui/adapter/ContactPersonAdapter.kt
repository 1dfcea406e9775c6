/*
 * Lists group members from MemberData in the item_group_person_list row, with a tv_delete child
 * click. The state field shows the join time or nothing, depending on the mode set through
 * typeSet.
 */
package com.drasadex.group.mall.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.MemberData

class ContactPersonAdapter :
    BaseQuickAdapter<MemberData, BaseViewHolder>(
        R.layout.item_group_person_list) {

    /**
     * Mode read by convert: 0, the default, shows created_at, and any other value blanks the state
     * text.
     */
    private var type: Int =0

    init {
        addChildClickViewIds(R.id.tv_delete)
    }

    /**
     * Affects only rows bound afterwards, so rows already on screen keep their text until they are
     * rebound.
     */
    fun typeSet(type: Int) {
        this.type = type
    }

    override fun convert(holder: BaseViewHolder, item: MemberData) {
        val ivAvatar = holder.getView<ImageView>(R.id.avatar)
        ImageUtils.loadImage(item.member.icon, R.drawable.ease_default_avatar, ivAvatar)
        holder.setText(R.id.name, item.member.nickname)
        if (type == 0) {
            holder.setText(R.id.state, item.created_at)
        } else {
            // Set to empty explicitly because a recycled holder may still carry a previous date.
            holder.setText(R.id.state, "")
        }
    }
}
