/*
 * Callbacks that QuestionDetailPresenter uses to deliver one feedback detail or an error.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionDetail;

public interface QuestionDetailView {
    void onQuestionDetailSuccess(FeedQuestionDetail detail);

    void onError(int errorcode, String msg);
}
