/*
 * Receives a request's result; an IOException thrown from onSuccess is reported as onError(-1).
 */
package com.common.library.net.calllback;

import java.io.IOException;

public interface RequestCallBack<T> {
    void onSuccess(T t) throws IOException;

    void onError(int code, String msg);
}
