/*
 * Event that carries only an integer type code to its receivers.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class MyGroupMuteEvent {

	public int type;

	public MyGroupMuteEvent(int type) {
		this.type = type;
	}
}
