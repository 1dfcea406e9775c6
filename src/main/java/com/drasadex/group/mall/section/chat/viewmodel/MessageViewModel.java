/*
 * Serves the chat screens in two ways: it relays EaseEvent objects through the shared LiveDataBus,
 * keyed by their event name, and it sends a message-collect request over Retrofit whose outcome is
 * published as a BaseResult on collectObservable. Request subscriptions are kept in one
 * CompositeSubscription that is cleared when the ViewModel is destroyed.
 */
package com.drasadex.group.mall.section.chat.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.hyphenate.easeui.model.EaseEvent;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.ui.mvp.bean.MsgCollectResultBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * Shares the app-wide LiveDataBus for message events. Message-collect results are published on
 * collectObservable.
 */
public class MessageViewModel extends AndroidViewModel {
    /**
     * Holds each request subscription started here so that onCleared can drop them together.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * 消息事件总线
     */
    private LiveDataBus messageObservable = LiveDataBus.get();

    public MessageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 参照 {@link LiveDataBus}
     */
    public void setMessageChange(EaseEvent message) {
        // The event's own name selects the bus channel, and postValue lets this be called off the
        // main thread.
        messageObservable.with(message.event).postValue(message);
    }

    public LiveDataBus getMessageChange() {
        return messageObservable;
    }

    /*
     * 收藏消息接口
     * */
    private MediatorLiveData<BaseResult<MsgCollectResultBean>> collectObservable = new MediatorLiveData<>();

    public MediatorLiveData<BaseResult<MsgCollectResultBean>> getCollectObservable() {
        return collectObservable;
    }


    /**
     * The request map sends the collected text under "value" and the user under "username". The
     * subscription is kept in mCompositeSubscription.
     */
    public void imcollect(String username, String text) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", text);
        map.put("username", username);
        // defaultSchedulers is applied before subscribing, and DefaultHttpSubscriber adapts the
        // stream to the RequestCallBack below.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).imcollect(map).compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<MsgCollectResultBean>>() {
                    @Override
                    public void onSuccess(BaseResult<MsgCollectResultBean> value) throws IOException {
                        MsgCollectResultBean data = value.getData();
                        // A result without data is not passed on as a success and is turned into
                        // an error result instead.
                        if (data != null) {
                            value.setData(data);
                            value.setSuccess(true);
                            collectObservable.setValue(value);
                        } else {
                            // Reuses the error path with code -1, so observers see one failure
                            // shape for both cases.
                            onError(-1, "登录数据为空");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Builds a new failed result carrying the given code and message, so
                        // observers only need to check the success flag.
                        BaseResult<MsgCollectResultBean> value = new BaseResult<>(false);
                        value.setCode(code);
                        value.setMessage(msg);
                        collectObservable.setValue(value);
                    }
                })));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unsubscribes any request still running, so its callbacks no longer reach
        // collectObservable after the ViewModel is gone.
        mCompositeSubscription.clear();
    }
}
