/*
 * Callbacks that FeedQuestionPresenter uses to deliver a page of feedback items, confirm a clear,
 * or report an error.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionItem;
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean;

public interface FeedQuestionView {
    void onQuestionSuccess(PageLimitBean<FeedQuestionItem> feedQuestionResult);

    /**
     * 一键清空
     * **/
    void onQuestionClearSuccess();

    void onError(int errorcode, String msg);
}
