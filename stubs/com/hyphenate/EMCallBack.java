// Stand-in for the Hyphenate SDK's EMCallBack: the outcome of an asynchronous SDK call.
package com.hyphenate;

/**
 * Called on an SDK worker thread, never on the main thread, so UI work must be posted back.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
