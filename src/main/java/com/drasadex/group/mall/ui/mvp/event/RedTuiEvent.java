/*
 * Event that carries a name string and an integer type code.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class RedTuiEvent {

	public String name;
	public int type;

	public RedTuiEvent(String name, int type) {
		this.name = name;
		this.type = type;
	}
}
