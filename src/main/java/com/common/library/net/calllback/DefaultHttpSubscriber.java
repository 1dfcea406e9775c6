/*
 * Bridges an RxJava 1 request to a two-method callback. onNext checks BaseResult envelopes and
 * forwards everything else, while onError maps the exception type to a code and a user-facing
 * message. Both paths pass through message(), so callers always get non-empty text.
 */
package com.common.library.net.calllback;

import com.common.library.base.BaseResult;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Sorts a response into the callback: a BaseResult whose code is not SUCCESS_CODE, and every
 * failure of the request itself, reach onError(code, message) with a message that is never null.
 */
public class DefaultHttpSubscriber<T> extends Subscriber<T> {
    public static final int SUCCESS_CODE = 200;
    private final RequestCallBack<T> callBack;

    public DefaultHttpSubscriber(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onNext(T t) {
        // Values that are not a BaseResult always go to onSuccess; only envelopes are checked for
        // a code.
        if (t instanceof BaseResult && ((BaseResult<?>) t).getCode() != SUCCESS_CODE) {
            BaseResult<?> result = (BaseResult<?>) t;
            callBack.onError(result.getCode(), message(result.getMessage(), "请求失败"));
            return;
        }
        try {
            // An IOException thrown while handling the data becomes onError(-1).
            callBack.onSuccess(t);
        } catch (IOException e) {
            callBack.onError(-1, message(e.getMessage(), "数据处理失败"));
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            // The envelope message from the error body is preferred. A 502 with an HTML body fails
            // to parse and yields "服务器错误(502)".
            callBack.onError(http.code(), message(errorBody(http), "服务器错误(" + http.code() + ")"));
        } else if (e instanceof SocketTimeoutException) {
            callBack.onError(-1, "网络连接超时，请稍后重试");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            callBack.onError(-1, "网络连接失败，请检查网络");
        } else if (e instanceof JsonParseException) {
            callBack.onError(-1, "数据解析失败");
        } else {
            callBack.onError(-1, message(e.getMessage(), "请求失败"));
        }
    }

    @Override
    public void onCompleted() {
    }

    /** The message of an error envelope in the body of a failed HTTP response, if it has one. */
    private static String errorBody(HttpException e) {
        try {
            // A missing or non-JSON error body throws here and is caught, giving null.
            String body = e.response().errorBody().string();
            BaseResult<?> result = new com.google.gson.Gson().fromJson(body, BaseResult.class);
            return result == null ? null : result.getMessage();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String message(String message, String fallback) {
        // Empty strings fall back too, not just null.
        return message == null || message.isEmpty() ? fallback : message;
    }
}
