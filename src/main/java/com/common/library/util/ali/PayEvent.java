/*
 * Carries the outcome of a payment to listeners as a bare int code.
 */
package com.common.library.util.ali;

/**
 * Posted when a payment ends: type 0 paid, 1 failed.
 */
public class PayEvent {
    public int type;

    public PayEvent(int type) {
        this.type = type;
    }
}
