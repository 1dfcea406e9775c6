/*
 * Event object carrying one integer type code, read by its subscribers.
 */
package com.common.library.base;

/**
 * Posted on EventBus: 1 logged in, 2 registered, 3 password changed.
 */
public class LoginEvent {
    public int type;

    public LoginEvent(int type) {
        this.type = type;
    }
}
