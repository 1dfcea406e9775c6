// Stand-in for the Hyphenate SDK's HyphenateException: a failed synchronous SDK call.
package com.hyphenate.exceptions;

/**
 * Carries one of the {@link com.hyphenate.EMError} codes.
 */
public class HyphenateException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
