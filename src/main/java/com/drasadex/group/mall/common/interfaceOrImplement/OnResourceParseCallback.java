/*
 * Receives the states of a Resource on a screen. Only onSuccess must be written; the error,
 * loading and hide callbacks do nothing unless overridden.
 */
package com.drasadex.group.mall.common.interfaceOrImplement;

import androidx.annotation.Nullable;

/**
 * What a screen does with each state of a Resource; an error is toasted unless hideErrorMsg.
 */
public abstract class OnResourceParseCallback<T> {
    /**
     * False by default, when the no-argument constructor is used.
     */
    public boolean hideErrorMsg;

    public OnResourceParseCallback() {
    }

    public OnResourceParseCallback(boolean hideErrorMsg) {
        this.hideErrorMsg = hideErrorMsg;
    }

    public abstract void onSuccess(@Nullable T data);

    public void onError(int code, String message) {
    }

    public void onLoading(@Nullable T data) {
    }

    public void hideLoading() {
    }
}
