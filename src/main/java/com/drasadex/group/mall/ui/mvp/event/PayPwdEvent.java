/*
 * Event that carries only an integer type code to its receivers.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class PayPwdEvent {

	public int type;

	public PayPwdEvent(int type) {
		this.type = type;
	}
}
