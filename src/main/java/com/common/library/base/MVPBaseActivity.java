/*
 * Overrides the BaseActivity presenter hook to create and attach a typed presenter, and detaches
 * it in onDestroy.
 */
package com.common.library.base;

/**
 * A BaseActivity with a presenter, made and attached to this view before initView and detached
 * in onDestroy.
 */
public abstract class MVPBaseActivity<V, P extends BasePresenter<V>> extends BaseActivity {
    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    void attachPresenter() {
        mPresenter = createPresenter();
        // The cast is unchecked: the subclass itself must implement V.
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) mPresenter.detachView();
        super.onDestroy();
    }
}
