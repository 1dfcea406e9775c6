/*
 * Event that carries only an integer type code to its receivers.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class StartEvent {
	public int type;

	public StartEvent(int type) {
		this.type = type;
	}
}
