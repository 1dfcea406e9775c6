/*
 * Holds the view between attachView and detachView; detachView also clears the
 * CompositeSubscription, unsubscribing pending requests while keeping it reusable.
 */
package com.common.library.base;

import rx.subscriptions.CompositeSubscription;

public class BasePresenter<V> {
    protected V mvpView;
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void attachView(V view) {
        mvpView = view;
    }

    public void detachView() {
        mvpView = null;
        mCompositeSubscription.clear();
    }
}
