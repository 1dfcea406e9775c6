/*
 * Shows friends grouped by initial letter. setNewInstance sorts the incoming list so "#" comes
 * after every other letter. convert shows the letter header only on the first row of each group by
 * comparing a row's letter with the row before it.
 */
package com.drasadex.group.mall.section.contact.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.ContactSubListBean;

import java.util.Collections;
import java.util.List;

/**
 * Friends in order of their initial letter, "#" last; the first friend under each letter shows
 * the letter above its row.
 */
public class ContactSubListAdapter extends BaseQuickAdapter<ContactSubListBean, BaseViewHolder> {
    private static final String OTHER = "#";

    public ContactSubListAdapter() {
        super(R.layout.item_contact_sub_list);
    }

    @Override
    public void setNewInstance(@Nullable List<ContactSubListBean> list) {
        if (list != null) {
            // Sorts the caller's list in place. Letters B, #, A end up as A, B, #.
            Collections.sort(list, (a, b) -> {
                String la = a.getInitialLetter();
                String lb = b.getInitialLetter();
                // When exactly one side is "#", that side goes last; otherwise plain string order
                // applies.
                if (OTHER.equals(la) != OTHER.equals(lb)) return OTHER.equals(la) ? 1 : -1;
                return la.compareTo(lb);
            });
        }
        super.setNewInstance(list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ContactSubListBean item) {
        // Layout positions count header views, so subtracting them gives the index into the data
        // list.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        String letter = item.getInitialLetter();
        // For letters A, A, B, the header shows on rows 0 and 2 only.
        boolean firstOfLetter = position <= 0 || !TextUtils.equals(letter, getItem(position - 1).getInitialLetter());
        holder.setText(R.id.tv_contact_letter, letter)
                .setGone(R.id.tv_contact_letter, !firstOfLetter)
                .setText(R.id.tv_contact_name, TextUtils.isEmpty(item.getRemark_name()) ? item.getNickname() : item.getRemark_name());
        ImageUtils.loadImage(item.getIcon(), R.drawable.ease_default_avatar, holder.getView(R.id.iv_contact_avatar));
    }
}
