/*
 * Fetches one page of common-question entries filtered by a keyword and hands it to an
 * OftenQuestionView. The request goes through the helpList endpoint with the default schedulers
 * and a DefaultHttpSubscriber, and its subscription is kept in mCompositeSubscription. Server
 * error codes pass to the view unchanged, while a response with null data becomes code 0.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.common.library.base.BasePresenter;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.drasadex.group.mall.ui.mvp.bean.OftenQuestionList;
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OftenQuestionPresenter extends BasePresenter<OftenQuestionView> {

    /**
     * Pages hold 10 items, half the feedback list's size.
     */
    public void commonProblemClassification(int page, String keyword) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("limit", 10);
        // The keyword is stored as given. A null keyword is kept as a null map value, which
        // HashMap allows.
        map.put("keyword", keyword);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).helpList(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<PageLimitBean<OftenQuestionList>>>() {
                    @Override
                    public void onSuccess(BaseResult<PageLimitBean<OftenQuestionList>> t) throws IOException {
                        PageLimitBean<OftenQuestionList> data = t.getData();
                        if (data != null) {
                            // The view is called without a null check, so it must stay attached
                            // until the response arrives.
                            mvpView.onClsSuccess(data);
                        } else {
                            mvpView.onError(0, "常见问题暂无数据");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mvpView.onError(code, msg);
                    }
                })));
    }

}
