// Stand-in for the Hyphenate SDK's EMValueCallBack: the outcome of an asynchronous SDK call that
// returns a value.
package com.hyphenate;

/**
 * Called on an SDK worker thread, never on the main thread.
 */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
