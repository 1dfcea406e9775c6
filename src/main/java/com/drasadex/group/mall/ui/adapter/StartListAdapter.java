/*
 * Binds starred friends into contact rows with an avatar and a display name; the starred friends
 * screen uses it.
 */
package com.drasadex.group.mall.ui.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.hyphenate.easeui.widget.EaseImageView;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.StartFriendItem;

public class StartListAdapter   extends BaseQuickAdapter<StartFriendItem, BaseViewHolder> {
    public StartListAdapter() {
        super(R.layout.demo_widget_contact_item);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, StartFriendItem info) {
        EaseImageView imageView = baseViewHolder.getView(R.id.avatar);
        // Passes the default avatar drawable to the loader as the fallback image for this row.
        ImageUtils.loadImage(info.getAvatarUrl(), R.drawable.ease_default_avatar, imageView);

        // The name falls back from remark name to nickname to username, and each is tried only
        // when the one before is null or empty. For example, a friend with no remark and the
        // nickname Tom shows Tom.
        if (!TextUtils.isEmpty(info.getRemark_name())) {
            baseViewHolder.setText(R.id.name, info.getRemark_name());

        } else {
            if (!TextUtils.isEmpty(info.getNickname())) {
                baseViewHolder.setText(R.id.name, info.getNickname());
            } else {
                baseViewHolder.setText(R.id.name, info.getUsername());
            }
        }
    }
}
