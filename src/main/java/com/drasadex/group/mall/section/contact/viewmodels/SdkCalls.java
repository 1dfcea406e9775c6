/*
 * Bridges blocking chat-SDK calls to LiveData for the contact ViewModels. run returns the
 * Subscription so each caller can add it to its CompositeSubscription and cancel it on clear.
 */
package com.drasadex.group.mall.section.contact.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.common.library.net.util.TransformUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.drasadex.group.mall.common.net.Resource;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;

/**
 * Runs a blocking chat-SDK call on the io scheduler and hands its outcome to a LiveData as a
 * Resource on the main thread. A HyphenateException keeps its error code.
 */
public final class SdkCalls {
    private SdkCalls() {
    }

    public static <T> Subscription run(Callable<T> call, MutableLiveData<Resource<T>> target) {
        // fromCallable runs the call only on subscription, so the work starts here, once per call
        // to run.
        return Observable.fromCallable(call)
                .compose(TransformUtils.<T>defaultSchedulers())
                .subscribe(data -> target.setValue(Resource.success(data)),
                        e -> target.setValue(error(e)));
    }

    static <T> Resource<T> error(Throwable e) {
        if (e instanceof HyphenateException) {
            return Resource.error(((HyphenateException) e).getErrorCode(), e.getMessage());
        }
        // Any other throwable keeps only its message, under code -1.
        return Resource.error(-1, e.getMessage());
    }
}
