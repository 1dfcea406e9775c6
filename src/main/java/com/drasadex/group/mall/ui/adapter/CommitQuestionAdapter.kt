/*
 * Shows a grid of chosen attachments plus an add tile, told apart by ChooseQuestionBean.type: -1
 * is the add tile, 0 an image, and any other value a video. The three helper methods scan the
 * current data list so callers can check for the add tile or a video and count real attachments.
 */
package com.drasadex.group.mall.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.file.FileUtils
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.ChooseQuestionBean

class CommitQuestionAdapter :
    BaseQuickAdapter<ChooseQuestionBean, BaseViewHolder>(R.layout.item_question_choose) {

    init {
        // ivClose taps go to the child-click listener; the add tile hides this icon.
        addChildClickViewIds(R.id.ivClose)
    }

    override fun convert(holder: BaseViewHolder, item: ChooseQuestionBean) {
        //type 为 -1 的是添加按钮
        if (item.type == -1) {
            holder.setVisible(R.id.ivClose, false)
            holder.setVisible(R.id.ivVideo, false)
            ImageUtils.loadImage(R.mipmap.ic_add_img,holder.getView(R.id.ivImage))
        } else {
            holder.setVisible(R.id.ivClose, true)
            // Type 0 loads url directly. Other types load a local thumbnail that FileUtils builds
            // from the video file and show the ivVideo marker.
            if (item.type == 0) {
                holder.setVisible(R.id.ivVideo, false)
                ImageUtils.loadImage(item.url,holder.getView(R.id.ivImage))
            } else {

                ImageUtils.loadImage(FileUtils.getVideoLocalThumb(item.url), holder.getView(R.id.ivImage))
                holder.setVisible(R.id.ivVideo, true)
            }
        }
    }

    /**
     * Returns true at the first add tile; an empty list gives false.
     */
    fun isHadAddFlag():Boolean{
        data.forEach {
            if (it.type == -1) return true
        }
        return false
    }

    /**
     * Matches type exactly 1; an empty list gives false.
     */
    fun isHadVideoFlag():Boolean{
        data.forEach {
            if (it.type == 1) return true
        }
        return false
    }


    /**
     * Counts attachments by skipping the add tile. For example, two images, one video and the add
     * tile give 3.
     */
    fun contentSize():Int{
        var size = 0
        data.forEach {
            if (it.type != -1) size++
        }
        return size
    }

}
