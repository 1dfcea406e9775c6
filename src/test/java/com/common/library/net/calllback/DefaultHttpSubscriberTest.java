/*
 * The tests feed DefaultHttpSubscriber directly through onNext and onError, with no network, and
 * check which RequestCallBack method each outcome reaches. Outcome records whichever callback
 * fired, so a test can assert both that onSuccess received the exact result and that onError never
 * ran. Covered are a success code, server error codes with and without a message, HTTP errors with
 * a JSON body or an empty one, a refused connection, and an exception thrown by onSuccess itself.
 */
package com.common.library.net.calllback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.common.library.base.BaseResult;

import org.junit.Test;

import java.net.ConnectException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class DefaultHttpSubscriberTest {
    /** What reached the callback. */
    private static class Outcome implements RequestCallBack<BaseResult<String>> {
        BaseResult<String> success;
        /**
         * Integer rather than int, so null means onError was never called.
         */
        Integer code;
        String message;

        @Override
        public void onSuccess(BaseResult<String> result) {
            success = result;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            message = msg;
        }
    }

    /**
     * Builds the response envelope the subscriber receives in onNext.
     */
    private static BaseResult<String> result(int code, String message, String data) {
        BaseResult<String> result = new BaseResult<>();
        result.setCode(code);
        result.setMessage(message);
        result.setData(data);
        return result;
    }

    @Test
    public void successCodeReachesOnSuccessEvenWithoutData() {
        Outcome outcome = new Outcome();
        BaseResult<String> ok = result(200, "ok", null);
        new DefaultHttpSubscriber<>(outcome).onNext(ok);
        // The same instance is passed through unchanged; null data is no reason to fail.
        assertEquals(ok, outcome.success);
        assertNull(outcome.code);
    }

    @Test
    public void failedCodeReachesOnErrorWithTheServersCodeAndMessage() {
        Outcome outcome = new Outcome();
        new DefaultHttpSubscriber<>(outcome).onNext(result(500, "该手机号已注册", null));
        assertNull(outcome.success);
        assertEquals(Integer.valueOf(500), outcome.code);
        assertEquals("该手机号已注册", outcome.message);

        Outcome silent = new Outcome();
        // Even when the server gives no message, onError still receives some text.
        new DefaultHttpSubscriber<>(silent).onNext(result(400, null, null));
        assertEquals(Integer.valueOf(400), silent.code);
        assertNotNull(silent.message);
    }

    @Test
    public void httpErrorReachesOnErrorWithItsStatusAndTheEnvelopesMessage() {
        Outcome outcome = new Outcome();
        // The code matches status 401, and the message is read from the JSON body.
        ResponseBody body = ResponseBody.create(MediaType.get("application/json"), "{\"code\":401,\"message\":\"请先登录\"}");
        new DefaultHttpSubscriber<>(outcome).onError(new HttpException(Response.error(401, body)));
        assertEquals(Integer.valueOf(401), outcome.code);
        assertEquals("请先登录", outcome.message);

        Outcome bare = new Outcome();
        // An empty body still yields status 502 as the code and a message that is not null.
        new DefaultHttpSubscriber<>(bare).onError(new HttpException(Response.error(502, ResponseBody.create(null, ""))));
        assertEquals(Integer.valueOf(502), bare.code);
        assertNotNull(bare.message);
    }

    @Test
    public void noConnectionReachesOnErrorWithAMessage() {
        Outcome outcome = new Outcome();
        new DefaultHttpSubscriber<>(outcome).onError(new ConnectException());
        // A connection failure has no HTTP status and reports -1 instead.
        assertEquals(Integer.valueOf(-1), outcome.code);
        assertNotNull(outcome.message);
    }

    @Test
    public void anExceptionInOnSuccessReachesOnError() {
        Outcome outcome = new Outcome();
        // A callback whose onSuccess throws shows that the subscriber catches the exception: code
        // -1 and the exception's own message reach onError.
        new DefaultHttpSubscriber<BaseResult<String>>(new RequestCallBack<BaseResult<String>>() {
            @Override
            public void onSuccess(BaseResult<String> result) throws java.io.IOException {
                throw new java.io.IOException("坏数据");
            }

            @Override
            public void onError(int code, String msg) {
                outcome.onError(code, msg);
            }
        }).onNext(result(200, "ok", "x"));
        assertEquals(Integer.valueOf(-1), outcome.code);
        assertEquals("坏数据", outcome.message);
    }
}
