/*
 * Carries the two ids from a successful sign-in to whoever listens; both fields are public and can
 * be changed.
 */
package com.common.library.util.ali;

/**
 * Posted when an Alipay sign-in succeeds, with the account's ids.
 */
public class AliEvent {
    public String alipayOpenId;
    public String user_id;

    public AliEvent(String alipayOpenId, String user_id) {
        this.alipayOpenId = alipayOpenId;
        this.user_id = user_id;
    }
}
