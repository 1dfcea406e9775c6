/*
 * Loads the starred friends list from the server and reports it to StartListView. A missing or
 * empty list is reported as an error.
 */
package com.drasadex.group.mall.ui.mvp;

import com.common.library.base.BasePresenter;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.drasadex.group.mall.ui.mvp.bean.StartFriendItem;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.List;

public class StartListPresenter extends BasePresenter<StartListView> {

    public void starList() {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).starList()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<BaseResult<List<StartFriendItem>>>(new RequestCallBack<BaseResult<List<StartFriendItem>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<StartFriendItem>> result) throws IOException {
                        List<StartFriendItem> data = result.getData();
                       // A null or empty list is not passed on. It goes through this callback's
                       // own onError with code -1, so the view receives the message and shows its
                       // empty state.
                       if (data != null  &&data.size()>0){
                           mvpView.ondata(data);
                       }else {
                           onError(-1,"星标好友数据为空");
                       }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The code is dropped; only the message reaches the view.
                        mvpView.onerror(msg);
                    }
                }))

        );
    }
}
