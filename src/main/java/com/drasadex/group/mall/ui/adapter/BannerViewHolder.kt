/*
 * MZBannerView gets a fresh BannerViewHolder for each page through the creator in setPageItem.
 * Each holder builds its ImageView once in createView and fills it in onBind.
 */
package com.drasadex.group.mall.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.common.library.util.glide.ImageUtils
import com.common.library.widget.mzbanner.MZBannerView
import com.common.library.widget.mzbanner.MZHolderCreator
import com.common.library.widget.mzbanner.MZViewHolder
import com.drasadex.group.mall.ui.mvp.bean.HomeBannerBean

/**
 * One page of the mall's banner: the advertisement's picture.
 */
class BannerViewHolder : MZViewHolder<HomeBannerBean> {
    private lateinit var imageView: ImageView

    override fun createView(context: Context): View {
        imageView = ImageView(context)
        // CENTER_CROP fills the whole page and crops a picture whose shape differs from it.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    override fun onBind(context: Context, position: Int, data: HomeBannerBean) {
        // Needs createView to have run first, because imageView is lateinit.
        ImageUtils.loadImage(data.pic, imageView)
    }

    companion object {
        /** Shows one page per advertisement. */
        fun setPageItem(banner: MZBannerView, list: List<HomeBannerBean>) {
            banner.setPages(list, MZHolderCreator<BannerViewHolder> { BannerViewHolder() })
        }
    }
}
