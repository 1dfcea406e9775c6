/*
 * Gson model of the server envelope; DefaultHttpSubscriber treats code 200 as success.
 */
package com.common.library.base;

/**
 * The server's envelope {code, message, data}. success is set on the client.
 */
public class BaseResult<T> {
    private int code;
    private String message;
    private T data;
    /**
     * transient makes Gson skip this field, so it stays false unless set through the constructor
     * or the setter.
     */
    private transient boolean success;

    public BaseResult() {
    }

    public BaseResult(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
