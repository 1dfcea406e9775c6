/*
 * Event that carries an integer type code and a name string.
 */
package com.drasadex.group.mall.ui.mvp.event;

public class GroupEvent {

	public int type;
	public String name;

	public GroupEvent(int type, String name) {
		this.type = type;
		this.name = name;
	}

}
