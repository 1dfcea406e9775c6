/*
 * Binds each friend-request log entry to one list row: the avatar (with a default image), the
 * name, the remark or a fixed invitation text, and a coloured status label.
 */
package com.drasadex.group.mall.ui.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.FriendLogListBean

class ItemRecordAddAdapter : BaseQuickAdapter<FriendLogListBean, BaseViewHolder>(R.layout.item_new_friend_record){
    override fun convert(holder: BaseViewHolder, item: FriendLogListBean) {
        ImageUtils.loadImage(item.friend_icon,R.drawable.ease_default_avatar,holder.getView<ImageView>(R.id.ivUserAvatar))
        holder.setText(R.id.tvUserName,item.friend_name)
        // TextUtils.isEmpty treats both null and "" as empty, so a missing remark shows the fixed
        // text instead of a blank line.
        if (!TextUtils.isEmpty(item.remark)) {
            holder.setText(R.id.tvUserDesc,item.remark)
        } else {
            holder.setText(R.id.tvUserDesc,"加个好友呗")
        }
        val status = item.status
        // Only status "1" and "2" get their own label and colour; any other value, including null,
        // shows the pending-verification label.
        if (status == "1") {
            holder.setText(R.id.tvUserState,"已添加")
            holder.setTextColor(R.id.tvUserState, Color.parseColor("#27AE60"))

        } else if (status == "2") {
            holder.setText(R.id.tvUserState,"已拒绝")
            holder.setTextColor(R.id.tvUserState, Color.parseColor("#828282"))
        } else {
            holder.setText(R.id.tvUserState,"等待对方验证")
            holder.setTextColor(R.id.tvUserState, Color.parseColor("#FFAB5E"))
        }
    }
}
