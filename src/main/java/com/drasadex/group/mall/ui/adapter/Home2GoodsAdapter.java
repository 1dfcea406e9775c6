/*
 * Binds recommended goods into rows with a picture, a name and a price.
 */
package com.drasadex.group.mall.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.YouMayAlsoBean;

public class Home2GoodsAdapter extends BaseQuickAdapter<YouMayAlsoBean, BaseViewHolder> {


    public Home2GoodsAdapter() {
        super(R.layout.item_home2_goods);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, YouMayAlsoBean youMayAlsoBean) {
        ImageView imageView = baseViewHolder.getView(R.id.ivYgBg);
        ImageUtils.loadImage(youMayAlsoBean.getPic(),imageView);
        baseViewHolder.setText(R.id.tvYgName,youMayAlsoBean.getName());
        // The price is shown as received, with a yuan sign in front. A price of 12.5 shows as
        // ¥12.5, and a null price shows as ¥null.
        baseViewHolder.setText(R.id.tvYgTip,"¥"+youMayAlsoBean.getPrice());

    }
}
