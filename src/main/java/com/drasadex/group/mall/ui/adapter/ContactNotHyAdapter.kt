/*
 * Fills the shared item_group_person_list row from a NotHyBean: the icon goes into the avatar, the
 * nickname into name, and the active text into the state field.
 */
package com.drasadex.group.mall.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.NotHyBean

class ContactNotHyAdapter :
    BaseQuickAdapter<NotHyBean, BaseViewHolder>(
        R.layout.item_group_person_list) {
    override fun convert(holder: BaseViewHolder, item: NotHyBean) {
        val ivAvatar = holder.getView<ImageView>(R.id.avatar)
        ImageUtils.loadImage(item.icon, ivAvatar)
        holder.setText(R.id.name, item.nickname)
        holder.setText(R.id.state, item.active)
    }
}
