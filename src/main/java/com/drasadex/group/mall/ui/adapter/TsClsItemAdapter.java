/*
 * Lists the child entries of a category as text rows. It reuses the question row layout, but sets
 * the title colour and adds an arrow drawable on the right.
 */
package com.drasadex.group.mall.ui.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.ViewUtils;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.TsListInfoChildren;

public class TsClsItemAdapter extends BaseQuickAdapter<TsListInfoChildren, BaseViewHolder> {


    public TsClsItemAdapter() {
        super(R.layout.item_often_question);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TsListInfoChildren tsCls) {
        baseViewHolder.setText(R.id.tv_question_title,tsCls.getTitle());
        // Colour and arrow are set in code because the layout is shared with QuestionAdapter,
        // which shows the row without them.
        baseViewHolder.setTextColor(R.id.tv_question_title, Color.parseColor("#4F4F4F"));
        TextView textView = baseViewHolder.getView(R.id.tv_question_title);
        ViewUtils.setDrawableRight(getContext().getResources().getDrawable(R.drawable.ic_arroc_ry),textView);
    }
}
