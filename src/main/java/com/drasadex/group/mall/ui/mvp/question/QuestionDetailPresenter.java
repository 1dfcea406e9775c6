/*
 * Loads the detail of one feedback entry by id and passes it to a QuestionDetailView. The request
 * uses the feedbackDetail endpoint with the default schedulers and a DefaultHttpSubscriber, and
 * the subscription is kept in mCompositeSubscription. Both a response with null data and any
 * server error reach the view as code 1.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.common.library.base.BasePresenter;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionDetail;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;

public class QuestionDetailPresenter extends BasePresenter<QuestionDetailView> {

    /**
     * Loads one feedback entry by id. mvpView is not null-checked.
     */
    public void feedbackDetail(String id) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).feedbackDetail(id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<FeedQuestionDetail>>() {
                    @Override
                    public void onSuccess(BaseResult<FeedQuestionDetail> t) throws IOException {
                        FeedQuestionDetail data = t.getData();
                        // Null data is reported as an error, so onQuestionDetailSuccess never
                        // receives null.
                        if (data != null) {
                            mvpView.onQuestionDetailSuccess(data);
                        } else {
                            mvpView.onError(1, "常见问题暂无数据");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The server's code is replaced with 1 and only the message is kept, as in
                        // FeedQuestionPresenter.
                        mvpView.onError(1, msg);
                    }
                })));
    }
}
