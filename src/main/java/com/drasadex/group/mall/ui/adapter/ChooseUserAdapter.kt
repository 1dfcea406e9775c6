/*
 * Renders each ChooseUserBean as a row with an avatar, a display name, a current-user marker and
 * an optional delete icon. Taps on that icon reach the host through the adapter's child-click
 * listener rather than the row click.
 */
package com.drasadex.group.mall.ui.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.ViewUtils
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.ChooseUserBean

class ChooseUserAdapter :
    BaseQuickAdapter<ChooseUserBean, BaseViewHolder>(R.layout.item_choose_bill) {

    init {
        // Registering ivDel routes its taps to OnItemChildClickListener.
        addChildClickViewIds(R.id.ivDel)
    }

    override fun convert(holder: BaseViewHolder, item: ChooseUserBean) {
        ImageUtils.loadImage(item.headUrl, R.drawable.ease_default_avatar, holder.getView(R.id.iVhead))
        // An empty or null nickname falls back to the user name passed through ViewUtils.eryPhone.
        if (!TextUtils.isEmpty(item.nicName)) {
            holder.setText(com.hyphenate.easeui.R.id.tvUserName, item.nicName)
        } else {
            holder.setText(com.hyphenate.easeui.R.id.tvUserName, ViewUtils.eryPhone(item.userName))
        }
        if (item.isCurt) {
            holder.setVisible(R.id.tvCurUserState, true)
        } else {
            holder.setVisible(R.id.tvCurUserState, false)
        }
        // The delete icon shows only when isDel is set and the row is not the logged-in user. For
        // example, isDel true with userName equal to currentLoginUser still gives a gone icon, so
        // that row can never offer deletion.
        if (item.isDel) {
            if (item.userName == DemoHelper.getInstance().currentLoginUser) {
                holder.setGone(R.id.ivDel, true)
            } else {
                holder.setGone(R.id.ivDel, false)
            }
        } else {
            holder.setGone(R.id.ivDel, true)
        }
    }
}
