/*
 * Lays out group heads as square avatar cells built from EaseUser items. Two literal usernames
 * turn a cell into an action tile rather than a member. Regular members take their nickname and
 * avatar from DemoHelper's user info when it exists, and otherwise show the raw username and a
 * default image. The contact field picks a badge.
 */
package com.drasadex.group.mall.ui.adapter

import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.ViewUtils
import com.common.library.util.glide.ImageUtils
import com.hyphenate.easeui.domain.EaseUser
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R

class GroupItemHeadAdapter :
    BaseQuickAdapter<EaseUser, BaseViewHolder>(R.layout.item_group_head_info) {
    override fun convert(holder: BaseViewHolder, item: EaseUser) {

        val ivAvatar = holder.getView<ImageView>(R.id.ivitem_userhead)
        val layoutParams = ivAvatar.layoutParams as RelativeLayout.LayoutParams
        // Width is one sixth of the screen after subtracting six 15dp gaps. For example, 1080px at
        // 3x density gives (1080 - 45*6) / 6 = 135px. The height then copies the width so the cell
        // stays square.
        layoutParams.width =
            (context.resources.displayMetrics.widthPixels - ViewUtils.dp2px(context, 15f) * 6) / 6
        layoutParams.height = layoutParams.width
        ivAvatar.layoutParams = layoutParams
        // Exact matches on these literals pick the action tiles. Each tile shows the literal as
        // its label and a drawable in place of an avatar.
        if (item.username == "添加") {
            holder.setText(R.id.tvItemUserName, item.username)
            ImageUtils.loadImage(R.drawable.ic_add_group, ivAvatar)
        } else if (item.username == "删除") {
            holder.setText(R.id.tvItemUserName, item.username)
            ImageUtils.loadImage(R.drawable.ic_manange_del, ivAvatar)
        } else {
            // When user info is null, the cell falls back to the username and the default avatar.
            val userInfo = DemoHelper.getInstance().getUserInfo(item.username)
            if (userInfo != null) {
                holder.setText(R.id.tvItemUserName, userInfo.nickname)
                ImageUtils.loadImage(userInfo.avatar, R.drawable.ease_default_avatar, ivAvatar)
            } else {
                holder.setText(R.id.tvItemUserName, item.username)
                ImageUtils.loadImage(R.drawable.ease_default_avatar, ivAvatar)
            }
        }
        // Value 4 shows the ic_group_owner badge and 5 shows ic_group_admin. Any other value hides
        // ivLogo, so a recycled holder never keeps an old badge.
        when (item.contact) {
            4 -> {
                holder.setVisible(R.id.ivLogo, true)
                holder.setBackgroundResource(R.id.ivLogo, R.drawable.ic_group_owner)
            }
            5 -> {
                holder.setVisible(R.id.ivLogo, true)
                holder.setBackgroundResource(R.id.ivLogo, R.drawable.ic_group_admin)
            }
            else -> {
                holder.setVisible(R.id.ivLogo, false)
            }
        }
    }
}
