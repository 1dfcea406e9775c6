/*
 * Holds the state of an operation for a screen to read. The three factory methods set which fields
 * count: success carries data, error a code and a message, and loading may carry data already at
 * hand.
 */
package com.drasadex.group.mall.common.net;

import com.drasadex.group.mall.common.enums.Status;

/**
 * A result that is loading, done with data, or failed with a code and a message.
 */
public class Resource<T> {
    private final Status status;
    private final T data;
    private final int errorCode;
    private final String message;

    /**
     * Private, so every instance comes from a factory and has a matching status.
     */
    private Resource(Status status, T data, int errorCode, String message) {
        this.status = status;
        this.data = data;
        this.errorCode = errorCode;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        // Error code 0 and a null message.
        return new Resource<>(Status.SUCCESS, data, 0, null);
    }

    public static <T> Resource<T> error(int code, String message) {
        // The data is always null for an error.
        return new Resource<>(Status.ERROR, null, code, message);
    }

    /**
     * The data may be null or already-known data shown while loading.
     */
    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, 0, null);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
