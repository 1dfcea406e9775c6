/*
 * Binds user search results into rows with an avatar, a display name and an add button. Taps on
 * the add button reach the adapter's child-click listener.
 */
package com.drasadex.group.mall.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.SearchListInfoBean;

public class AddFiendAdapter    extends BaseQuickAdapter<SearchListInfoBean, BaseViewHolder> {


    public AddFiendAdapter() {
        super(R.layout.demo_item_search_list);
        // Registers the add button so that its taps go to the child-click listener rather than the
        // item click.
        addChildClickViewIds(R.id.btn_search_add);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SearchListInfoBean info) {
        ImageView imageView=  baseViewHolder.getView(R.id.iv_search_user_icon);
        ImageUtils.loadImage(info.getIcon(),imageView);
        // A non-empty remark name wins; otherwise both branches show the nickname, whether it is
        // empty or not.
        if (!TextUtils.isEmpty(info.getRemark_name())){
            baseViewHolder.setText(R.id.tv_search_name,info.getRemark_name());
        }else {
            if (TextUtils.isEmpty(info.getNickname())){
                baseViewHolder.setText(R.id.tv_search_name,info.getNickname());
            }else {
                baseViewHolder.setText(R.id.tv_search_name,info.getNickname());
            }
        }

    }
}
