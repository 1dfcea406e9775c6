/*
 * Uploads image files and submits complaints and help requests to the API, reporting results to a
 * CommitQuestionView. Each submit method packs its arguments into a string-keyed map, calls one
 * ApiInterface endpoint, composes the default schedulers from TransformUtils and subscribes
 * through a DefaultHttpSubscriber, adding the subscription to the inherited
 * mCompositeSubscription. The submit callbacks check mvpView for null before reporting. A response
 * whose data is null is reported as error code 0 with a fixed message, so an attached view gets
 * exactly one success or error callback per request.
 */
package com.drasadex.group.mall.ui.mvp.question;

import com.common.library.base.BasePresenter;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.drasadex.group.mall.ui.mvp.bean.QuestionCommit;
import com.drasadex.group.mall.ui.mvp.bean.SubmitComplainBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommitQuestionPresenter extends BasePresenter<CommitQuestionView> {
    //上传图片
    public void postFile(File file) {
        // The upload result arrives through RetrofitManager's own listener rather than an Rx
        // subscription, so nothing is added to mCompositeSubscription. mvpView is called here
        // without a null check, so the view must still be attached when the upload finishes.
        RetrofitManager.getInstance().postFile(file, new RetrofitManager.onFileResultListener() {
            @Override
            public void onError(int code, String msg) {
                mvpView.onError(code, msg);
            }

            @Override
            public void onsuccess(String filePath) {
                mvpView.onUploadSuccess(filePath);
            }
        });
    }

    /**
     * The view hears of success through the SubmitComplainBean overload.
     */
    public void submitcomplain(String username, String managementId, String pic, String text) {
        // The four arguments become request fields: username is sent with management_id,
        // complain_pic and complain_detail. A null argument is stored as a null value, which
        // HashMap accepts.
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("management_id", managementId);
        map.put("complain_pic", pic);
        map.put("complain_detail", text);
        // The subscription is kept in mCompositeSubscription so it is held with the presenter
        // instead of being dropped.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).submitcomplain(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<SubmitComplainBean>>() {
                    @Override
                    public void onSuccess(BaseResult<SubmitComplainBean> t) throws IOException {
                        SubmitComplainBean data = t.getData();
                        // The response can arrive after the view has gone, and this check then
                        // skips both callbacks.
                        if (mvpView != null) {
                            // A successful call with null data is turned into error code 0, so
                            // onQuestionCommitSuccess never receives null.
                            if (data != null) {
                                mvpView.onQuestionCommitSuccess(data);
                            } else {
                                mvpView.onError(0, "常见问题暂无数据");
                            }
                        }
                    }


                    @Override
                    public void onError(int code, String msg) {
                        // The server's code is passed through unchanged here, unlike
                        // FeedQuestionPresenter, which replaces it with 1.
                        if (mvpView != null) {
                            mvpView.onError(code, msg);
                        }
                    }
                })));
    }
    /**
     * Works like submitcomplain but sends group_id in place of username and calls the
     * submitgroupcomplain endpoint. Success also reaches the SubmitComplainBean overload of
     * onQuestionCommitSuccess.
     */
    public void submitgroupcomplain(String groupId, String managementId, String pic, String text) {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("management_id", managementId);
        map.put("complain_pic", pic);
        map.put("complain_detail", text);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).submitgroupcomplain(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<SubmitComplainBean>>() {
                    @Override
                    public void onSuccess(BaseResult<SubmitComplainBean> t) throws IOException {
                        SubmitComplainBean data = t.getData();
                        if (mvpView != null) {
                            if (data != null) {
                                mvpView.onQuestionCommitSuccess(data);
                            } else {
                                mvpView.onError(0, "常见问题暂无数据");
                            }
                        }
                    }


                    @Override
                    public void onError(int code, String msg) {
                        if (mvpView != null) {
                            mvpView.onError(code, msg);
                        }
                    }
                })));
    }

    /**
     * Success goes to the QuestionCommit overload, not the SubmitComplainBean one.
     */
    public void helpSubmit(String text, String pic) {
        // This request uses the plain field names text and pic, not the complain_ fields of the
        // two complaint calls.
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("pic", pic);
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).helpSubmit(map)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<QuestionCommit>>() {
                    @Override
                    public void onSuccess(BaseResult<QuestionCommit> t) throws IOException {
                        QuestionCommit data = t.getData();
                        if (mvpView != null) {
                            if (data != null) {
                                mvpView.onQuestionCommitSuccess(data);
                            } else {
                                mvpView.onError(0, "常见问题暂无数据");
                            }
                        }
                    }


                    @Override
                    public void onError(int code, String msg) {
                        if (mvpView != null) {
                            mvpView.onError(code, msg);
                        }
                    }
                })));
    }

}
