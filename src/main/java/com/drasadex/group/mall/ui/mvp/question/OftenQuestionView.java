/*
 * Callbacks that OftenQuestionPresenter uses to deliver a page of common-question entries or an
 * error.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.drasadex.group.mall.ui.mvp.bean.OftenQuestionList;
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean;

public interface OftenQuestionView {

    void onClsSuccess(PageLimitBean<OftenQuestionList> oftenQuestionList);

    void onError(int errorcode, String msg);
}
