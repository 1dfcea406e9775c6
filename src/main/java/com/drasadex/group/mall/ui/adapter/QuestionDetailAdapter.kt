/*
 * Each String item is an image URL, loaded into the ivImage view of an item_question_picture cell.
 */
package com.drasadex.group.mall.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.library.util.glide.ImageUtils
import com.drasadex.group.mall.R

/**
 * The pictures of a feedback or of the staff's reply, one URL a cell.
 */
class QuestionDetailAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_question_picture) {
    override fun convert(holder: BaseViewHolder, item: String) {
        ImageUtils.loadImage(item, holder.getView(R.id.ivImage))
    }
}
