/*
 * Event that carries an integer type code and a position value.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class NotHyEvent {

	public int type;
	public int pos;

	public NotHyEvent(int type, int pos) {
		this.type = type;
		this.pos = pos;
	}

}
