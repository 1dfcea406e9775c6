/*
 * Event object that carries only an integer type code to its receivers.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class BackEvent {
	public int type;

	public BackEvent(int type) {
		this.type = type;
	}
}
