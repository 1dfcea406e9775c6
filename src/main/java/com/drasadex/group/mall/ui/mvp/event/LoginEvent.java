/*
 * Event that carries only an integer type code to its receivers.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class LoginEvent {

	public int type;

	public LoginEvent(int type) {
		this.type = type;
	}
}
