/*
 * Event that carries only an integer type code to its receivers.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class ContactEvent {
	public int type;

	public ContactEvent(int type) {
		this.type = type;
	}
}
