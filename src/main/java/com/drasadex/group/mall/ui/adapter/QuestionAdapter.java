/*
 * Shows each frequently asked question as a single row that holds only its title.
 */
package com.drasadex.group.mall.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.OftenQuestionHelp;

public class QuestionAdapter  extends BaseQuickAdapter<OftenQuestionHelp, BaseViewHolder> {


    public QuestionAdapter() {
        super(R.layout.item_often_question);

    }

    @Override
    protected void convert(BaseViewHolder holder,  OftenQuestionHelp info) {
        holder.setText(R.id.tv_question_title,info.getTitle());
    }
}
