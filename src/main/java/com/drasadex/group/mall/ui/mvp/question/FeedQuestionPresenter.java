/*
 * Loads the paged feedback list and clears feedback, reporting to a FeedQuestionView. Both calls
 * use an ApiInterface endpoint with the default schedulers and a DefaultHttpSubscriber, and keep
 * the subscription in mCompositeSubscription. Every failure, including a list response with null
 * data, reaches the view as error code 1, so the view cannot tell server codes apart. The view is
 * called without a null check and must stay attached until each response arrives.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.common.library.base.BasePresenter;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionItem;
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FeedQuestionPresenter extends BasePresenter<FeedQuestionView> {

    public void feedbackList(int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // The page number is sent as given, while the page size is fixed at 20 items per request.
        map.put("limit", 20);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).feedbackList(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<PageLimitBean<FeedQuestionItem>>>() {
                    @Override
                    public void onSuccess(BaseResult<PageLimitBean<FeedQuestionItem>> t) throws IOException {
                        PageLimitBean<FeedQuestionItem> data = t.getData();
                        if (data != null) {
                            mvpView.onQuestionSuccess(data);
                        } else {
                            mvpView.onError(1, "常见问题暂无数据");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The server's error code is discarded and replaced with 1, and only the
                        // message is kept.
                        mvpView.onError(1, msg);
                    }
                })));
    }

    public void feedbackClear(String id) {
        // The id goes straight to feedbackListClear. On success the response body is ignored and
        // the view is only told that the clear succeeded.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).feedbackListClear(id)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult t) throws IOException {
                        mvpView.onQuestionClearSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mvpView.onError(1, msg);
                    }
                })));
    }
}
